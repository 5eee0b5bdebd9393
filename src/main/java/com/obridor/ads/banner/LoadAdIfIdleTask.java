/*
 * Runnable that starts a rewarded video load on the controller unless one is already running.
 */
package com.obridor.ads.banner;

import android.util.Log;

final class LoadAdIfIdleTask implements Runnable {
    private RewardedVideoController controller;

    LoadAdIfIdleTask(RewardedVideoController rewardedVideoController) {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        Log.i("RewardedVideoController", "loadAd: mThreadHandler.post");
        // Only LOADING is skipped, which avoids a second startLoad on the same controller; any
        // other state, including LOADED or FAILED, starts a new load.
        if (this.controller.state != AdState.LOADING) {
            this.controller.startLoad();
        }
    }
}
