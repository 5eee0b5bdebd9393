/*
 * Runnable that passes the error code fixed at construction to the holder listener's
 * onAdFailedToLoad.
 */
package com.obridor.ads.banner;

final class BannerFailureTask implements Runnable {

    private AdListenerHolder holder;
    private int errorCode;

    BannerFailureTask(AdListenerHolder holder, int errorCode) {
        this.holder = holder;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdFailedToLoad(this.errorCode);
    }
}
