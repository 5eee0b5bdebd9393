/*
 * Receives callbacks from the adapter started by LoadBannerFallbackTask and relays them to that
 * task's holder. Click, close, open, impression and left-application events go to the holder's
 * notify methods, and clicks and impressions are also reported through HttpReporter. A successful
 * load is reported as a session event and a fill, then finished on the holder's handler by
 * FallbackBannerFinishTask. A failure marks the holder FAILED, records an error detail and passes
 * the code to AdListenerHolder.reportLoadFailure.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.stat.HttpReporter;
import com.obridor.ads.mediation.MediationBannerAdapter;
import com.obridor.ads.mediation.MediationBannerListener;

final class FallbackBannerListener implements MediationBannerListener {

    final LoadBannerFallbackTask parent;

    FallbackBannerListener(LoadBannerFallbackTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onAdClicked(MediationBannerAdapter adapter) {
        // The click is reported before listeners are notified, so the report is sent even if a
        // listener throws.
        HttpReporter.reportClickEvent(this.parent.holder.context, this.parent.holder.loadId, this.parent.holder.placementId, 1, -1, "", 1);
        this.parent.holder.notifyClicked();
    }

    @Override
    public final void onAdClosed(MediationBannerAdapter adapter) {
        this.parent.holder.notifyClosed();
    }

    @Override
    public final void onAdFailedToLoad(MediationBannerAdapter adapter, int errorCode, String message) {
        // This call differs from onAdLoaded's session event only in its third argument, 2 here
        // against 1 there.
        HttpReporter.reportSessionEvent(this.parent.holder.context, this.parent.holder.loadId, 2, 2, this.parent.holder.placementId, 1, -1, "", 1);
        this.parent.holder.state = AdState.FAILED;
        // The detail is built with a fixed source value of 1 because this listener has no
        // PlacementInfo to read an ad source from.
        this.parent.holder.errorMessage.addDetail(new ErrorMessage.ErrorDetail(1, errorCode, message));
        this.parent.holder.errorMessage.setDetail("load default ad source");
        // FAILED state and the error detail are set first, so whatever reportLoadFailure does sees
        // them.
        AdListenerHolder.reportLoadFailure(this.parent.holder, errorCode);
    }

    @Override
    public final void onAdImpression(MediationBannerAdapter adapter) {
        HttpReporter.reportLoadEvent(this.parent.holder.context, this.parent.holder.loadId, -1, this.parent.holder.placementId, 1, -1, "", 1);
        this.parent.holder.notifyImpression();
    }

    @Override
    public final void onAdLeftApplication(MediationBannerAdapter adapter) {
        this.parent.holder.notifyLeftApplication();
    }

    @Override
    public final void onAdLoaded(MediationBannerAdapter adapter) {
        HttpReporter.reportSessionEvent(this.parent.holder.context, this.parent.holder.loadId, 1, 2, this.parent.holder.placementId, 1, -1, "", 1);
        HttpReporter.reportFilled(this.parent.holder.config, this.parent.holder.context, this.parent.holder.placementId, this.parent.holder.loadId);
        // Finishing is posted to the holder's handler rather than run inline, so the state change
        // and listener calls run on that handler's thread whatever thread the adapter calls back
        // on.
        this.parent.holder.handler.post(new FallbackBannerFinishTask(this, adapter));
    }

    @Override
    public final void onAdOpened(MediationBannerAdapter adapter) {
        this.parent.holder.notifyOpened();
    }
}
