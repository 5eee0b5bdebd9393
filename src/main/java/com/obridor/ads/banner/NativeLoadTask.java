/*
 * Runnable that loads a native ad through a given adapter. It uses the loader's context and extras
 * and the placement info's third-party id. Unlike the starter and reload tasks, it sends events to
 * a caller-supplied callback rather than building its own listener.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.mediation.MediationNativeAdAdapter;

/**
 * 原生广告加载任务
 */
final class NativeLoadTask implements Runnable {
    private NativeAdImpl manager;
    private MediationNativeAdAdapter adapter;
    private PlacementInfo request;
    private NativeAdImpl.NativeAdControllerCallback listener;

    NativeLoadTask(NativeAdImpl manager, MediationNativeAdAdapter adapter,
                   PlacementInfo request, NativeAdImpl.NativeAdControllerCallback listener) {
        this.manager = manager;
        this.adapter = adapter;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void run() {
        adapter.loadNativeAd(manager.context, request.getThirdPlacementId(), listener, manager.extras);
    }

}
