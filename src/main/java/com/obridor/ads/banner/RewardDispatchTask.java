/*
 * Runnable that hands a reward from a RewardedVideoCallback to
 * RewardedVideoController.grantRewardFromAdapter, together with the callback's controller and
 * adapter.
 */
package com.obridor.ads.banner;

import com.obridor.ads.reward.RewardItem;

final class RewardDispatchTask implements Runnable {
    private RewardItem item;
    private RewardedVideoController.RewardedVideoCallback owner;

    RewardDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback, RewardItem rewardItem) {
        this.owner = rewardedVideoCallback;
        this.item = rewardItem;
    }

    @Override
    public final void run() {
        RewardedVideoController.grantRewardFromAdapter(this.owner.controller, this.owner.adapter, this.item);
    }
}
