/*
 * Runnable that loads a rewarded video through an adapter and placement supplied by the caller and
 * reports to a supplied RewardedVideoCallback; unlike LoadAdTask, it neither uses the controller's
 * own adapter field nor builds a forwarder.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;

final class LoadRewardedVideoAdTask implements Runnable {
    private MediationRewardedVideoAdAdapter adapter;
    private RewardedVideoController.RewardedVideoCallback callback;
    private RewardedVideoController controller;
    private PlacementInfo placement;

    LoadRewardedVideoAdTask(RewardedVideoController rewardedVideoController, MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter, PlacementInfo placementInfo, RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.controller = rewardedVideoController;
        this.adapter = mediationRewardedVideoAdAdapter;
        this.placement = placementInfo;
        this.callback = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        // Only the context and extraData come from the controller; the adapter, third-party
        // placement id and callback all come from the constructor.
        this.adapter.loadVideoAd(this.controller.context, this.placement.getThirdPlacementId(), this.controller.extraData, this.callback);
    }
}
