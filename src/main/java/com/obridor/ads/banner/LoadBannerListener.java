/*
 * Receives callbacks from the adapter load started by LoadBannerTask and relays them to that
 * task's holder. User events go straight to the holder's notify methods without any reporting. A
 * successful load reports a fill and posts BannerFinishTask to the holder's handler. A failure
 * marks the holder FAILED, records the request's ad source with the error code and message, and
 * hands the code to reportLoadFailure.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.stat.HttpReporter;
import com.obridor.ads.mediation.MediationBannerAdapter;
import com.obridor.ads.mediation.MediationBannerListener;

final class LoadBannerListener implements MediationBannerListener {

    final LoadBannerTask parent;

    LoadBannerListener(LoadBannerTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onAdClicked(MediationBannerAdapter adapter) {
        this.parent.holder.notifyClicked();
    }

    @Override
    public final void onAdClosed(MediationBannerAdapter adapter) {
        this.parent.holder.notifyClosed();
    }

    @Override
    public final void onAdFailedToLoad(MediationBannerAdapter adapter, int errorCode, String message) {
        // The state is set before the detail is recorded and the failure is reported, so
        // reportLoadFailure sees FAILED.
        this.parent.holder.state = AdState.FAILED;
        parent.holder.errorMessage.addDetail(new ErrorMessage.ErrorDetail(parent.request.getAdSource(), errorCode, message));
        parent.holder.errorMessage.setDetail("debug ad source");
        AdListenerHolder.reportLoadFailure(parent.holder, errorCode);
    }

    @Override
    public final void onAdImpression(MediationBannerAdapter adapter) {
        this.parent.holder.notifyImpression();
    }

    @Override
    public final void onAdLeftApplication(MediationBannerAdapter adapter) {
        this.parent.holder.notifyLeftApplication();
    }

    @Override
    public final void onAdLoaded(MediationBannerAdapter adapter) {
        HttpReporter.reportFilled(this.parent.holder.config, this.parent.holder.context, this.parent.holder.placementId, this.parent.holder.loadId);
        // The holder is not changed here; BannerFinishTask sets LOADED and notifies listeners once
        // the handler runs it.
        this.parent.holder.handler.post(new BannerFinishTask(this, adapter));
    }

    @Override
    public final void onAdOpened(MediationBannerAdapter adapter) {
        this.parent.holder.notifyOpened();
    }
}
