/*
 * Runnable that starts an interstitial load on the manager's start adapter, using the third-party
 * placement id from the given placement info. Events come back through a new
 * InterstitialAdListener that holds this starter.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;

/**
 * 广告加载
 */
final class InterstitialLoadStarter implements Runnable {
    final InterstitialAdImpl manager;
    final PlacementInfo request;

    InterstitialLoadStarter(InterstitialAdImpl manager, PlacementInfo request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        manager.startAdapter.loadInterstitialAd(manager.context, request.getThirdPlacementId(),
                new InterstitialAdListener(this), manager.extras);
    }

}
