/*
 * Runnable that loads again on the manager's adapter with the manager's own placement. Events go
 * to a new InterstitialAdCallback.
 */
package com.obridor.ads.banner;

/**
 * 广告加载
 */
final class InterstitialReloadTask implements Runnable {
    final InterstitialAdImpl manager;

    InterstitialReloadTask(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.adapter.loadInterstitialAd(manager.context, manager.placement, new InterstitialAdCallback(this),
                manager.extras);
    }

}
