/*
 * Runnable that, when run, tells the NativeAdImpl's listener that its native ad was clicked.
 */
package com.obridor.ads.banner;

final class NativeAdClickedTask implements Runnable {
    private NativeAdImpl controller;

    NativeAdClickedTask(NativeAdImpl nativeAd) {
        this.controller = nativeAd;
    }

    @Override
    public final void run() {
        this.controller.listener.onAdClicked(this.controller.nativeAd);
    }
}
