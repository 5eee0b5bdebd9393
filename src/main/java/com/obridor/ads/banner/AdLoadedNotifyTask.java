/*
 * Runnable holding a RewardedVideoController; when run, it tells that controller's listener that
 * the rewarded video ad loaded.
 */
package com.obridor.ads.banner;

final class AdLoadedNotifyTask implements Runnable {
    private RewardedVideoController controller;

    AdLoadedNotifyTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoAdLoaded();
    }
}
