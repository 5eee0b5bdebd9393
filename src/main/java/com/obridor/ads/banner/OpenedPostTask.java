/*
 * Runnable that RewardedVideoAdListenerForwarder posts when the ad opens; it reaches the
 * controller through the LoadAdTask and calls notifyOpened.
 */
package com.obridor.ads.banner;

final class OpenedPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    OpenedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyOpened();
    }
}
