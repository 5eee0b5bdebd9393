/*
 * Runnable that hands an open event from a RewardedVideoCallback to
 * RewardedVideoController.dispatchOpen, with the callback's controller and adapter.
 */
package com.obridor.ads.banner;

final class OpenDispatchTask implements Runnable {
    private RewardedVideoController.RewardedVideoCallback owner;

    OpenDispatchTask(RewardedVideoController.RewardedVideoCallback rewardedVideoCallback) {
        this.owner = rewardedVideoCallback;
    }

    @Override
    public final void run() {
        RewardedVideoController.dispatchOpen(this.owner.controller, this.owner.adapter);
    }
}
