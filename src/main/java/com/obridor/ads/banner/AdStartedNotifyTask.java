/*
 * Runnable holding a RewardedVideoController; when run, it tells that controller's listener that
 * the rewarded video started.
 */
package com.obridor.ads.banner;

final class AdStartedNotifyTask implements Runnable {
    private RewardedVideoController controller;

    AdStartedNotifyTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoStarted();
    }
}
