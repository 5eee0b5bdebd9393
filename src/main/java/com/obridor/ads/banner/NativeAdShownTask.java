/*
 * Runnable that, when run, tells the NativeAdImpl's listener that its native ad was shown.
 */
package com.obridor.ads.banner;

final class NativeAdShownTask implements Runnable {
    private NativeAdImpl controller;

    NativeAdShownTask(NativeAdImpl nativeAd) {
        this.controller = nativeAd;
    }

    @Override
    public final void run() {
        this.controller.listener.onAdShown(this.controller.nativeAd);
    }
}
