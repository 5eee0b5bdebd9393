/*
 * Runnable that, when run, tells the interstitial ad's listener that the ad was opened.
 */
package com.obridor.ads.banner;

/**
 * 广告打开回调
 */
final class AdOpenedNotifier implements Runnable {
    private InterstitialAdImpl manager;

    AdOpenedNotifier(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.listener.onAdOpened();
    }

}
