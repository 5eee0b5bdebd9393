/*
 * Runnable that, when run, forwards an ad-click event to the listener held by the given
 * interstitial ad.
 */
package com.obridor.ads.banner;

/**
 * 广告点击通知
 */
final class AdClickedNotifier implements Runnable {
    private InterstitialAdImpl manager;

    AdClickedNotifier(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.listener.onAdClicked();
    }

}
