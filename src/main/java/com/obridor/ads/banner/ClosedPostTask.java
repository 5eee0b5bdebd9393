/*
 * Runnable that RewardedVideoAdListenerForwarder posts when the ad closes; it reaches the
 * controller through the forwarder's LoadAdTask and calls notifyClosed.
 */
package com.obridor.ads.banner;

final class ClosedPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    ClosedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyClosed();
    }
}
