/*
 * Runnable that, when run, calls notifyOpened on the RewardedVideoController it was built with.
 */
package com.obridor.ads.banner;

final class ControllerStartTask implements Runnable {
    private RewardedVideoController controller;

    ControllerStartTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.notifyOpened();
    }
}
