/*
 * Interstitial adapter contract: loadInterstitialAd reports results to its listener, and
 * showInterstitialAd displays the ad for an ad unit id.
 */
package com.obridor.ads.mediation;

import android.content.Context;

import com.obridor.ads.AdRequest;

public interface MediationInterstitialAdapter extends MediationAdapter {
  void loadInterstitialAd(Context context, String appId,
      MediationInterstitialListener listener,
      AdRequest adRequest);
  void showInterstitialAd(String adUnitId);
}
