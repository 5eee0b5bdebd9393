/*
 * Runnable that loads again on the loader's adapter with the loader's own placement. Events go to
 * a new NativeAdListener.
 */
package com.obridor.ads.banner;

/**
 * 重新加载原生广告
 */
final class NativeReloadTask implements Runnable {
    final NativeAdImpl loader;

    NativeReloadTask(NativeAdImpl loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.adapter.loadNativeAd(loader.context, loader.placement, new NativeAdListener(this), loader.extras);
    }

}
