/*
 * Native ad adapter contract: loadNativeAd reports to its listener, and getNativeAdWrapper exposes
 * the loaded ad's content.
 */
package com.obridor.ads.mediation;

import android.content.Context;

import com.obridor.ads.AdRequest;

public interface MediationNativeAdAdapter extends MediationAdapter {
    void loadNativeAd(Context context, String appId, MediationNativeAdListener listener, AdRequest adRequest);
    NativeAdWrapper getNativeAdWrapper();
}
