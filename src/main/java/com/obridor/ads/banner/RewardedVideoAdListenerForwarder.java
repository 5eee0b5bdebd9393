/*
 * Listener for a load that LoadAdTask starts; each adapter callback becomes a task posted to the
 * controller's handler. On load or failure, the controller's state is updated right here, before
 * posting. A failure also records an error detail tagged with the placement's ad source, and a
 * load sends a fill report. The posted tasks reach the controller again through this forwarder's
 * task field.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.stat.HttpReporter;
import com.obridor.ads.reward.RewardItem;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdListener;

final class RewardedVideoAdListenerForwarder implements MediationRewardedVideoAdListener {
    /**
     * Read by the posted tasks as listener.task.controller, and here as task.holder for the
     * placement.
     */
    final LoadAdTask task;

    RewardedVideoAdListenerForwarder(LoadAdTask loadAdTask) {
        this.task = loadAdTask;
    }

    @Override
    public final void onAdClicked(MediationRewardedVideoAdAdapter adapter) {
        this.task.controller.handler.post(new ClickedPostTask(this));
    }

    @Override
    public final void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
        this.task.controller.handler.post(new ClosedPostTask(this));
    }

    @Override
    public final void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode, String message) {
        // FAILED and the error detail are set at once, so both are in place before
        // LoadFailedPostTask calls notifyFailed.
        this.task.controller.state = AdState.FAILED;
        this.task.controller.errorMessage.addDetail(new ErrorMessage.ErrorDetail(this.task.holder.getAdSource(), errorCode, message));
        this.task.controller.errorMessage.setDetail("debug ad source");
        this.task.controller.handler.post(new LoadFailedPostTask(this, errorCode));
    }

    @Override
    public final void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) {
        this.task.controller.handler.post(new LeftApplicationPostTask(this));
    }

    @Override
    public final void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        // LOADED is set before the fill report and before LoadedPostTask runs notifyLoaded.
        this.task.controller.state = AdState.LOADED;
        HttpReporter.reportFilled(this.task.controller.config, this.task.controller.context, this.task.controller.placementId, this.task.controller.requestId);
        this.task.controller.handler.post(new LoadedPostTask(this));
    }

    @Override
    public final void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
        this.task.controller.handler.post(new OpenedPostTask(this));
    }

    @Override
    public final void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
        // RewardPostTask carries the reward item into RewardedVideoController.grantReward.
        this.task.controller.handler.post(new RewardPostTask(this, reward));
    }

    @Override
    public final void onVideoEnded(MediationRewardedVideoAdAdapter adapter) {
        this.task.controller.handler.post(new VideoEndedPostTask(this));
    }

    @Override
    public final void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
        this.task.controller.handler.post(new VideoStartedPostTask(this));
    }
}
