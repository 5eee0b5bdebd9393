/*
 * Runnable that forwards an ad close to the holder's listener by calling onAdClosed when run.
 */
package com.obridor.ads.banner;

final class BannerCloseTask implements Runnable {

    private AdListenerHolder holder;

    BannerCloseTask(AdListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdClosed();
    }
}
