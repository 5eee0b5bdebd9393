/*
 * Runnable that RewardedVideoAdListenerForwarder posts when the video ends; it reaches the
 * controller through the LoadAdTask and calls notifyEnded.
 */
package com.obridor.ads.banner;

final class VideoEndedPostTask implements Runnable {
    private RewardedVideoAdListenerForwarder listener;

    VideoEndedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder) {
        this.listener = rewardedVideoAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyEnded();
    }
}
