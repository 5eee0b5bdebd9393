/*
 * Runnable that finishes a generic native load: it stores the adapter's wrapper on the
 * NativeAdImpl's native ad, then passes that ad to the listener's onAdLoaded.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationNativeAdAdapter;

final class NativeAdLoadedTask implements Runnable {
    private MediationNativeAdAdapter adapter;
    private NativeAdImpl controller;

    NativeAdLoadedTask(NativeAdImpl nativeAd, MediationNativeAdAdapter nativeAdAdapter) {
        this.controller = nativeAd;
        this.adapter = nativeAdAdapter;
    }

    @Override
    public final void run() {
        // The wrapper is set first so that the listener receives a native ad that already holds
        // the adapter's wrapper.
        this.controller.nativeAd.setNativeAdWrapper(this.adapter.getNativeAdWrapper());
        this.controller.listener.onAdLoaded(this.controller.nativeAd);
    }
}
