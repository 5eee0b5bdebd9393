/*
 * Callbacks an interstitial adapter fires as its ad loads, shows and closes; each passes the
 * adapter itself, so one listener can tell several adapters apart.
 */
package com.obridor.ads.mediation;

public interface MediationInterstitialListener {
  void onAdLoaded(MediationInterstitialAdapter adapter);
  void onAdFailedToLoad(MediationInterstitialAdapter adapter, int errorCode, String errorMessage);
  void onAdOpened(MediationInterstitialAdapter adapter);
  void onAdClosed(MediationInterstitialAdapter adapter);
  void onAdLeftApplication(MediationInterstitialAdapter adapter);
  void onAdClicked(MediationInterstitialAdapter adapter);
  void onAdShow(MediationInterstitialAdapter adapter);
}
