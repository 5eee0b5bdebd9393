/*
 * Listener for the default-adapter load that RetryLoadTask starts. Each callback posts a matching
 * task to the controller's handler, and several first send an HttpReporter event using the
 * controller's context, request id and placement id. Unlike RewardedVideoAdListenerForwarder, the
 * LOADED and FAILED state changes happen inside the posted tasks, not here.
 */
package com.obridor.ads.banner;

import com.obridor.ads.stat.HttpReporter;
import com.obridor.ads.reward.RewardItem;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdListener;

final class RetryAdListenerForwarder implements MediationRewardedVideoAdListener {
    /**
     * Package-visible because every posted task reaches the controller through owner.controller.
     */
    final RetryLoadTask owner;

    RetryAdListenerForwarder(RetryLoadTask retryLoadTask) {
        this.owner = retryLoadTask;
    }

    @Override
    public final void onAdClicked(MediationRewardedVideoAdAdapter adapter) {
        // The click is reported right away, before the posted task runs.
        HttpReporter.reportClickEvent(this.owner.controller.context, this.owner.controller.requestId, this.owner.controller.placementId, 1, -1, "", 3);
        this.owner.controller.handler.post(new AdClickedPostTask(this));
    }

    @Override
    public final void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
        this.owner.controller.handler.post(new AdClosedPostTask(this));
    }

    @Override
    public final void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode, String message) {
        // No state change or error detail is recorded here; AdFailedPostTask does both when it
        // runs.
        this.owner.controller.handler.post(new AdFailedPostTask(this, errorCode, message));
    }

    @Override
    public final void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) {
        this.owner.controller.handler.post(new AdLeftApplicationPostTask(this));
    }

    @Override
    public final void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        // A load sends two reports, a session event and a fill report, both before the posted task
        // sets LOADED.
        HttpReporter.reportSessionEvent(this.owner.controller.context, this.owner.controller.requestId, 1, 2, this.owner.controller.placementId, 1, -1, "", 3);
        HttpReporter.reportFilled(this.owner.controller.config, this.owner.controller.context, this.owner.controller.placementId, this.owner.controller.requestId);
        this.owner.controller.handler.post(new AdLoadedPostTask(this));
    }

    @Override
    public final void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
        this.owner.controller.handler.post(new AdOpenedPostTask(this));
    }

    @Override
    public final void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
        this.owner.controller.handler.post(new AdRewardPostTask(this, reward));
    }

    @Override
    public final void onVideoEnded(MediationRewardedVideoAdAdapter adapter) {
        // The video end is reported right away, then AdEndedPostTask notifies the controller.
        HttpReporter.reportErrorEvent(this.owner.controller.context, this.owner.controller.requestId, this.owner.controller.placementId, 1, -1, "");
        this.owner.controller.handler.post(new AdEndedPostTask(this));
    }

    @Override
    public final void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
        // The video start is reported before AdStartedPostTask is queued.
        HttpReporter.reportLoadEvent(this.owner.controller.context, this.owner.controller.requestId, -1, this.owner.controller.placementId, 1, -1, "", 3);
        this.owner.controller.handler.post(new AdStartedPostTask(this));
    }
}
