/*
 * Runnable that RewardedVideoAdListenerForwarder posts after a load failure; it reaches the
 * controller through the LoadAdTask and calls notifyFailed with the stored code.
 */
package com.obridor.ads.banner;

final class LoadFailedPostTask implements Runnable {
    private int errorCode;
    private RewardedVideoAdListenerForwarder listener;

    LoadFailedPostTask(RewardedVideoAdListenerForwarder rewardedVideoAdListenerForwarder, int code) {
        this.listener = rewardedVideoAdListenerForwarder;
        this.errorCode = code;
    }

    @Override
    public final void run() {
        this.listener.task.controller.notifyFailed(this.errorCode);
    }
}
