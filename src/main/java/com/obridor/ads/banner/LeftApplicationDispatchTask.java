/*
 * Runnable that hands a left-application event from a RewardedVideoCallback to
 * RewardedVideoController.dispatchLeftApplication, with the callback's controller and adapter.
 */
package com.obridor.ads.banner;

final class LeftApplicationDispatchTask implements Runnable {
    private RewardedVideoController.RewardedVideoCallback owner;

    LeftApplicationDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.owner = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        RewardedVideoController.dispatchLeftApplication(this.owner.controller, this.owner.adapter);
    }
}
