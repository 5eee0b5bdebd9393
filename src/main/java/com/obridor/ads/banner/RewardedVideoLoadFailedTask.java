/*
 * Runnable holding a RewardedVideoController and an error code; when run, it passes the code
 * unchanged to the listener's onRewardedVideoAdFailedToLoad.
 */
package com.obridor.ads.banner;

final class RewardedVideoLoadFailedTask implements Runnable {
    private RewardedVideoController controller;
    private int errorCode;

    RewardedVideoLoadFailedTask(RewardedVideoController rewardedVideoController, int code) {
        this.controller = rewardedVideoController;
        this.errorCode = code;
    }

    @Override
    public final void run() {
        this.controller.listener.onRewardedVideoAdFailedToLoad(this.errorCode);
    }
}
