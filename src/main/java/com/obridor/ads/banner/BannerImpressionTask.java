/*
 * Runnable that forwards an impression to the holder's listener by calling onAdImpression when
 * run.
 */
package com.obridor.ads.banner;

final class BannerImpressionTask implements Runnable {

    private AdListenerHolder holder;

    BannerImpressionTask(AdListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdImpression();
    }
}
