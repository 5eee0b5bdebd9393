/*
 * Runnable that RewardedVideoAdListenerForwarder posts when a reward is granted; it passes the
 * stored RewardItem and the LoadAdTask's controller to the static grantReward.
 */
package com.obridor.ads.banner;

import com.obridor.ads.reward.RewardItem;

final class RewardPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;
    private RewardItem reward;

    RewardPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder, RewardItem rewardItem) {
        this.listener = rewardedVideoAdListenerForwarder;
        this.reward = rewardItem;
    }

    @Override
    public final void run() {
        RewardedVideoController.grantReward(this.listener.task.controller, this.reward);
    }
}
