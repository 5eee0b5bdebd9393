/*
 * Runnable that, when run, reports an impression to the listener held by the given interstitial
 * ad.
 */
package com.obridor.ads.banner;

/**
 * 广告展示通知
 */
final class AdImpressionNotifier implements Runnable {
    private InterstitialAdImpl manager;

    AdImpressionNotifier(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.listener.onAdImpression();
    }

}
