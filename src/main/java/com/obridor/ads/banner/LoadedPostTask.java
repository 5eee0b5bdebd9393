/*
 * Runnable that RewardedVideoAdListenerForwarder posts after a load succeeds; it reaches the
 * controller through the LoadAdTask and calls notifyLoaded.
 */
package com.obridor.ads.banner;

final class LoadedPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    LoadedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyLoaded();
    }
}
