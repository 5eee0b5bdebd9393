/*
 * Events a native ad adapter reports: the load result, a click and the ad being shown, each naming
 * the adapter that raised it.
 */
package com.obridor.ads.mediation;

public interface MediationNativeAdListener {
    void onAdLoaded(MediationNativeAdAdapter adapter);
    void onAdFailedToLoad(MediationNativeAdAdapter adapter, int errorCode, String errorMessage);
    void onAdClicked(MediationNativeAdAdapter adapter);
    void onAdShown(MediationNativeAdAdapter adapter);
}
