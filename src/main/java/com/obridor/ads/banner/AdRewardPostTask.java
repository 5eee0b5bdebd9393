/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter grants a reward; running
 * it passes the held RewardItem, together with the controller, to the static
 * RewardedVideoController.grantReward.
 */
package com.obridor.ads.banner;

import com.obridor.ads.reward.RewardItem;

final class AdRewardPostTask implements Runnable {
    private RetryAdListenerForwarder listener;
    private RewardItem reward;

    AdRewardPostTask(RetryAdListenerForwarder retryAdListenerForwarder, RewardItem rewardItem) {
        this.listener = retryAdListenerForwarder;
        this.reward = rewardItem;
    }

    @Override
    public final void run() {
        RewardedVideoController.grantReward(this.listener.owner.controller, this.reward);
    }
}
