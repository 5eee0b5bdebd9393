/*
 * Runnable holding a RewardedVideoController; when run, it tells that controller's listener that
 * the user left the application from the rewarded video ad.
 */
package com.obridor.ads.banner;

final class RewardedVideoLeftApplicationTask implements Runnable {
    private RewardedVideoController controller;

    RewardedVideoLeftApplicationTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoAdLeftApplication();
    }
}
