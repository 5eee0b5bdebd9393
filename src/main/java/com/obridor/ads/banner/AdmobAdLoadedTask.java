/*
 * Runnable that finishes an AdMob native load: it stores the adapter's wrapper on the
 * NativeAdImpl's native ad, then calls the AdMob listener with that ad and the first object it
 * exposes.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationNativeAdAdapter;

final class AdmobAdLoadedTask implements Runnable {
    private MediationNativeAdAdapter adapter;
    private NativeAdImpl controller;

    AdmobAdLoadedTask(NativeAdImpl nativeAd, MediationNativeAdAdapter nativeAdAdapter) {
        this.controller = nativeAd;
        this.adapter = nativeAdAdapter;
    }

    @Override
    public final void run() {
        this.controller.nativeAd.setNativeAdWrapper(this.adapter.getNativeAdWrapper());
        Object[] admobNativeAd = this.controller.nativeAd.getObject();
        Object obj;
        // A null or empty array yields null instead of an index error; for example, a two-element
        // array passes only element 0.
        if (admobNativeAd == null || admobNativeAd.length <= 0) {
            obj = null;
        } else {
            obj = admobNativeAd[0];
        }
        this.controller.admobListener.onAdmobAdLoaded(this.controller.nativeAd, obj);
    }
}
