/*
 * Runnable that hands a close from a RewardedVideoCallback to
 * RewardedVideoController.dispatchClose, passing the callback's controller and the adapter it
 * holds.
 */
package com.obridor.ads.banner;

final class CloseDispatchTask implements Runnable {
    private RewardedVideoController.RewardedVideoCallback owner;

    CloseDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.owner = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        RewardedVideoController.dispatchClose(this.owner.controller, this.owner.adapter);
    }
}
