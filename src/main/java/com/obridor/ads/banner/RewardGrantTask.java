package com.obridor.ads.banner;

import com.obridor.ads.reward.RewardItem;

/**
 * Runnable that, when run, delivers the stored RewardItem unchanged to the controller listener's
 * onRewarded.
 */
final class RewardGrantTask implements Runnable {
    private RewardedVideoController controller;
    private RewardItem item;

    RewardGrantTask(RewardedVideoController rewardedVideoController, RewardItem rewardItem) {
        this.controller = rewardedVideoController;
        this.item = rewardItem;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewarded(this.item);
    }
}
