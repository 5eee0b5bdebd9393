/*
 * Runnable that, when run, tells the interstitial ad's listener that the user left the application
 * through the ad.
 */
package com.obridor.ads.banner;

/**
 * 广告离开应用回调
 */
final class AdLeftApplicationNotifier implements Runnable {
    private InterstitialAdImpl manager;

    AdLeftApplicationNotifier(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.listener.onAdLeftApplication();
    }

}
