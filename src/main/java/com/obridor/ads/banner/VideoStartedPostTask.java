/*
 * Runnable that RewardedVideoAdListenerForwarder posts when the video starts; it reaches the
 * controller through the LoadAdTask and calls notifyStarted.
 */
package com.obridor.ads.banner;

final class VideoStartedPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    VideoStartedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyStarted();
    }
}
