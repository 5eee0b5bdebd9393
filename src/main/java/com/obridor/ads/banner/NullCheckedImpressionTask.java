/*
 * Runnable that calls onAdImpression on the holder's listener, doing nothing if no listener is set
 * when it runs.
 */
package com.obridor.ads.banner;

final class NullCheckedImpressionTask implements Runnable {

    private AdListenerHolder holder;

    NullCheckedImpressionTask(AdListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        if (this.holder.listener != null) {
            this.holder.listener.onAdImpression();
        }
    }
}
