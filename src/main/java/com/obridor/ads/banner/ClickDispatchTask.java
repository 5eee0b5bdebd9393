/*
 * Runnable that hands a click from a RewardedVideoCallback to
 * RewardedVideoController.dispatchClick, passing the callback's controller and the adapter it
 * holds.
 */
package com.obridor.ads.banner;

final class ClickDispatchTask implements Runnable {
    private RewardedVideoController.RewardedVideoCallback owner;

    ClickDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.owner = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        RewardedVideoController.dispatchClick(this.owner.controller, this.owner.adapter);
    }
}
