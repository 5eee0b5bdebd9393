/*
 * Runnable that, when run, tells the interstitial ad's listener that the ad was closed.
 */
package com.obridor.ads.banner;

/**
 * 广告关闭回调
 */
final class AdClosedNotifier implements Runnable {
    private InterstitialAdImpl manager;

    AdClosedNotifier(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.listener.onAdClosed();
    }

}
