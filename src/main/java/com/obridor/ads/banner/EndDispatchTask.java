/*
 * Runnable that hands a video end from a RewardedVideoCallback to
 * RewardedVideoController.dispatchEnd, with the callback's controller and adapter.
 */
package com.obridor.ads.banner;

final class EndDispatchTask implements Runnable {
    private RewardedVideoController.RewardedVideoCallback owner;

    EndDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.owner = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        RewardedVideoController.dispatchEnd(this.owner.controller, this.owner.adapter);
    }
}
