/*
 * Runnable that asks the controller's current adapter to load a video for the placement's
 * third-party id, wrapping this task in a RewardedVideoAdListenerForwarder to receive the results.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;

final class LoadAdTask implements Runnable {
    /**
     * Package-visible because RewardedVideoAdListenerForwarder reads both fields through its task
     * reference.
     */
    final RewardedVideoController controller;
    final PlacementInfo holder;

    LoadAdTask(RewardedVideoController rewardedVideoController, PlacementInfo placementInfo) {
        this.controller = rewardedVideoController;
        this.holder = placementInfo;
    }

    @Override
    public final void run() {
        this.controller.adapter.loadVideoAd(this.controller.context, this.holder.getThirdPlacementId(), this.controller.extraData, new RewardedVideoAdListenerForwarder(this));
    }
}
