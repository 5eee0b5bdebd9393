/*
 * Runnable that hands a video start from a RewardedVideoCallback to
 * RewardedVideoController.dispatchStart, with the callback's controller and adapter.
 */
package com.obridor.ads.banner;

final class StartDispatchTask implements Runnable {
    private RewardedVideoController.RewardedVideoCallback owner;

    StartDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.owner = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        RewardedVideoController.dispatchStart(this.owner.controller, this.owner.adapter);
    }
}
