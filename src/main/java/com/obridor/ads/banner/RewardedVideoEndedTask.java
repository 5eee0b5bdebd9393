/*
 * Runnable holding a RewardedVideoController; when run, it tells that controller's listener that
 * the rewarded video ended.
 */
package com.obridor.ads.banner;

final class RewardedVideoEndedTask implements Runnable {
    private RewardedVideoController controller;

    RewardedVideoEndedTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoEnded();
    }
}
