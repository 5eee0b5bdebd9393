/*
 * Listener for the interstitial adapter started by the load starter. It forwards every event to
 * the manager and differs from the reload task's callback in its reporting. Only a successful load
 * sends a report, the fill report. Clicks, shows and failures are passed on without one.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.mediation.MediationInterstitialAdapter;
import com.obridor.ads.mediation.MediationInterstitialListener;
import com.obridor.ads.stat.HttpReporter;

/**
 * 广告监听
 */
final class InterstitialAdListener implements MediationInterstitialListener {
    private InterstitialLoadStarter owner;

    InterstitialAdListener(InterstitialLoadStarter owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(MediationInterstitialAdapter ad) {
        owner.manager.notifyClicked();
    }

    @Override
    public final void onAdClosed(MediationInterstitialAdapter ad) {
        owner.manager.notifyClosed();
    }

    @Override
    public final void onAdFailedToLoad(MediationInterstitialAdapter ad, int error, String message) {
        owner.manager.state = AdState.FAILED;
        // The failure detail records the ad source from the starter's placement info, together
        // with the adapter's error code and message.
        owner.manager.errorMessage.addDetail(new ErrorMessage.ErrorDetail(owner.request.getAdSource(), error, message));
        // The summary text is set after the detail is added and before notifyFailed, so listeners
        // see both.
        owner.manager.errorMessage.setDetail("debug ad source");
        owner.manager.notifyFailed(error);
    }

    @Override
    public final void onAdLeftApplication(MediationInterstitialAdapter ad) {
        owner.manager.notifyLeftApplication();
    }

    @Override
    public final void onAdLoaded(MediationInterstitialAdapter ad) {
        // The state is set to LOADED before the fill report is sent, and listeners are told last.
        owner.manager.state = AdState.LOADED;
        HttpReporter.reportFilled(owner.manager.config, owner.manager.context, owner.manager.placement,
                owner.manager.requestId);
        owner.manager.notifyLoaded();
    }

    @Override
    public final void onAdOpened(MediationInterstitialAdapter ad) {
        owner.manager.notifyOpened();
    }

    @Override
    public final void onAdShow(MediationInterstitialAdapter ad) {
        owner.manager.notifyShown();
    }


}
