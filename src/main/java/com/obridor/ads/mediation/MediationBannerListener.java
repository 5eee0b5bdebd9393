package com.obridor.ads.mediation;

/**
 * An interface which is used to get notified for banner ad events.
 */
public interface MediationBannerListener {
  /**
   * Each callback passes the adapter that raised it, so one listener can serve several adapters.
   */
  void onAdLoaded(MediationBannerAdapter adapter);
  void onAdFailedToLoad(MediationBannerAdapter adapter, int errorCode, String errorMessage);
  void onAdOpened(MediationBannerAdapter adapter);
  void onAdClicked(MediationBannerAdapter adapter);
  void onAdLeftApplication(MediationBannerAdapter adapter);
  void onAdClosed(MediationBannerAdapter adapter);
  void onAdImpression(MediationBannerAdapter adapter);
}
