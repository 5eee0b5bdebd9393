/*
 * Runnable that loads an interstitial ad through a given adapter. It uses the manager's context
 * and extras and the placement info's third-party id. Unlike the starter and reload tasks, it
 * sends events to a caller-supplied callback rather than building its own listener.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.mediation.MediationInterstitialAdapter;

/**
 * 广告加载任务
 */
final class InterstitialLoadTask implements Runnable {
    private InterstitialAdImpl manager;
    private MediationInterstitialAdapter adapter;
    private PlacementInfo request;
    private InterstitialAdImpl.Callback listener;

    InterstitialLoadTask(InterstitialAdImpl manager, MediationInterstitialAdapter adapter,
                         PlacementInfo request, InterstitialAdImpl.Callback listener) {
        this.manager = manager;
        this.adapter = adapter;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void run() {
        adapter.loadInterstitialAd(manager.context, request.getThirdPlacementId(), listener, manager.extras);
    }

}
