/*
 * Banner adapter contract: loadBannerAd reports its outcome to the given listener, and getView
 * returns the ad view for a placement.
 */
package com.obridor.ads.mediation;

import android.content.Context;
import android.view.View;

import com.obridor.ads.AdRequest;
import com.obridor.ads.AdSize;

public interface MediationBannerAdapter extends MediationAdapter {
  void loadBannerAd(Context context, String appId,
      MediationBannerListener listener,
      AdRequest adRequest,
      AdSize adSize);
  View getView(String placementId);
}
