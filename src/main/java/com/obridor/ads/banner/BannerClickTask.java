/*
 * Runnable that forwards an ad click to the holder's listener by calling onAdClicked when run.
 */
package com.obridor.ads.banner;

final class BannerClickTask implements Runnable {

    private AdListenerHolder holder;

    BannerClickTask(AdListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdClicked();
    }
}
