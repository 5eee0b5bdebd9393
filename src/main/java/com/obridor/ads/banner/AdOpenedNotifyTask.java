/*
 * Runnable holding a RewardedVideoController; when run, it tells that controller's listener that
 * the rewarded video ad opened.
 */
package com.obridor.ads.banner;

final class AdOpenedNotifyTask implements Runnable {
    private RewardedVideoController controller;

    AdOpenedNotifyTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoAdOpened();
    }
}
