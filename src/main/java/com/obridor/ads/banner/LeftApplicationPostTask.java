/*
 * Runnable that RewardedVideoAdListenerForwarder posts when the user leaves the app; it reaches
 * the controller through the LoadAdTask and calls notifyLeftApplication.
 */
package com.obridor.ads.banner;

final class LeftApplicationPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    LeftApplicationPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyLeftApplication();
    }
}
