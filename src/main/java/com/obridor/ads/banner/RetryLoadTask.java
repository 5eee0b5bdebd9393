/*
 * Runnable that loads a video from the controller's default adapter with the controller's own
 * placement id, wrapping this task in a RetryAdListenerForwarder to receive the results.
 */
package com.obridor.ads.banner;

final class RetryLoadTask implements Runnable {
    /**
     * Package-visible so the forwarder and its posted tasks can reach the controller.
     */
    final RewardedVideoController controller;

    RetryLoadTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.defaultAdapter.loadVideoAd(this.controller.context, this.controller.placementId, this.controller.extraData, new RetryAdListenerForwarder(this));
    }
}
