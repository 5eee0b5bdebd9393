/*
 * Rewarded video adapter contract: loadVideoAd reports to its listener, isVideoAdLoaded tells
 * whether an ad is ready, and showVideoAd plays it.
 */
package com.obridor.ads.reward.mediation;

import android.content.Context;

import com.obridor.ads.AdRequest;
import com.obridor.ads.mediation.MediationAdapter;

public interface MediationRewardedVideoAdAdapter extends MediationAdapter {
    void loadVideoAd(Context context, String appId, AdRequest adRequest, MediationRewardedVideoAdListener listener);

    boolean isVideoAdLoaded();

    void showVideoAd(String adUnitId);
}
