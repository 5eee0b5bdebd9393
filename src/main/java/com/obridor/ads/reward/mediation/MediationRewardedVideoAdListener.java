/*
 * Callbacks a rewarded video adapter fires to its mediator, from load through playback to close.
 * Each passes the adapter itself, so one listener can serve several adapters, and onRewarded also
 * carries the RewardItem earned.
 */
package com.obridor.ads.reward.mediation;

import com.obridor.ads.reward.RewardItem;

public interface MediationRewardedVideoAdListener {
    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode, String errorMessage);

    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    void onAdClicked(MediationRewardedVideoAdAdapter adapter);

    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);

    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem);

    void onAdClosed(MediationRewardedVideoAdAdapter adapter);

    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);

    void onVideoEnded(MediationRewardedVideoAdAdapter adapter);
}
