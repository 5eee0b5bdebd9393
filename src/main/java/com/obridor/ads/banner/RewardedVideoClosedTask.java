/*
 * Runnable holding a RewardedVideoController; when run, it tells that controller's listener that
 * the rewarded video ad closed.
 */
package com.obridor.ads.banner;

final class RewardedVideoClosedTask implements Runnable {
    private RewardedVideoController controller;

    RewardedVideoClosedTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoAdClosed();
    }
}
