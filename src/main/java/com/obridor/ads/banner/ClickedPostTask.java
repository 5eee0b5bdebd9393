/*
 * Runnable that RewardedVideoAdListenerForwarder posts on a click; it reaches the controller
 * through the forwarder's LoadAdTask and calls notifyOpened.
 */
package com.obridor.ads.banner;

final class ClickedPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    ClickedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyOpened();
    }
}
