/*
 * Runnable that reports a failed load: it logs the ad's collected error message first, then passes
 * the stored error code to the listener.
 */
package com.obridor.ads.banner;

/**
 * 广告失败回调
 */
final class AdLoadFailedNotifier implements Runnable {
    private InterstitialAdImpl manager;
    private int errorCode;

    AdLoadFailedNotifier(InterstitialAdImpl manager, int errorCode) {
        this.manager = manager;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        manager.errorMessage.logError();
        manager.listener.onAdFailedToLoad(errorCode);
    }

}
