/*
 * Runnable that, when run, tells the interstitial ad's listener that the ad finished loading.
 */
package com.obridor.ads.banner;

/**
 *
 * 广告加载成功通知
 */
final class AdLoadedNotifier implements Runnable {
    private InterstitialAdImpl manager;

    AdLoadedNotifier(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.listener.onAdLoaded();
    }

}
