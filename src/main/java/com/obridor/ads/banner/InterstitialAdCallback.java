/*
 * Listener for the interstitial adapter started by the reload task. Every event goes to the owning
 * manager's notify methods, and some events also send a report first. Load success and failure set
 * the manager's state before notifying, so listeners see the new state.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.mediation.MediationInterstitialAdapter;
import com.obridor.ads.mediation.MediationInterstitialListener;
import com.obridor.ads.stat.HttpReporter;

/**
 * 广告回调
 */
final class InterstitialAdCallback implements MediationInterstitialListener {
    private InterstitialReloadTask owner;

    InterstitialAdCallback(InterstitialReloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(MediationInterstitialAdapter ad) {
        // Reports the click with the manager's request id and placement. The constant arguments
        // match those used by the other reports in this class.
        HttpReporter.reportClickEvent(owner.manager.context, owner.manager.requestId, owner.manager.placement, 1,
                -1, "", 2);
        owner.manager.notifyClicked();
    }

    @Override
    public final void onAdClosed(MediationInterstitialAdapter ad) {
        owner.manager.notifyClosed();
    }

    @Override
    public final void onAdFailedToLoad(MediationInterstitialAdapter ad, int error, String message) {
        // The failure is reported before the state becomes FAILED and before any detail is
        // recorded.
        HttpReporter.reportSessionEvent(owner.manager.context, owner.manager.requestId, 2, 2,
                owner.manager.placement, 1, -1, "", 2);
        owner.manager.state = AdState.FAILED;
        // The detail records source 1 with the adapter's code and message. The summary text is set
        // before listeners hear of the failure.
        owner.manager.errorMessage.addDetail(new ErrorMessage.ErrorDetail(1, error, message));
        owner.manager.errorMessage.setDetail("load default ad source");
        owner.manager.notifyFailed(error);
    }

    @Override
    public final void onAdLeftApplication(MediationInterstitialAdapter ad) {
        owner.manager.notifyLeftApplication();
    }

    @Override
    public final void onAdLoaded(MediationInterstitialAdapter ad) {
        HttpReporter.reportSessionEvent(owner.manager.context, owner.manager.requestId, 1, 2,
                owner.manager.placement, 1, -1, "", 2);
        // A successful load sends two reports, a session event and a fill report, before the state
        // becomes LOADED and listeners are told.
        HttpReporter.reportFilled(owner.manager.config, owner.manager.context, owner.manager.placement,
                owner.manager.requestId);
        owner.manager.state = AdState.LOADED;
        owner.manager.notifyLoaded();
    }

    @Override
    public final void onAdOpened(MediationInterstitialAdapter ad) {
        owner.manager.notifyOpened();
    }

    @Override
    public final void onAdShow(MediationInterstitialAdapter ad) {
        // Only the show event sends a load-event report. The closed, opened and left-application
        // events are passed on with no report.
        HttpReporter.reportLoadEvent(owner.manager.context, owner.manager.requestId, -1, owner.manager.placement,
                1, -1, "", 2);
        owner.manager.notifyShown();
    }

}
