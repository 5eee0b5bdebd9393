/*
 * Runnable that starts a native ad load on the loader's start adapter, using the placement info's
 * third-party id. It wraps itself in a NativeAdListenerForwarder to receive events.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;

/**
 * 加载转发开始
 */
final class NativeLoadStarter implements Runnable {
    final NativeAdImpl loader;
    final PlacementInfo request;

    NativeLoadStarter(NativeAdImpl loader, PlacementInfo request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        loader.startAdapter.loadNativeAd(loader.context, request.getThirdPlacementId(),
                new NativeAdListenerForwarder(this), loader.extras);
    }

}
