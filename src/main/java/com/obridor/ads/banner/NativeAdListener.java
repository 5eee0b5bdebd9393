/*
 * Listener for the native adapter started by the reload task. It reports each event, updates the
 * loader's state on load success and failure, and then notifies. A successful load records the
 * adapter's name and hands the ad to NativeAdImpl.handleAdLoaded instead of a notify call.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.mediation.MediationNativeAdAdapter;
import com.obridor.ads.mediation.MediationNativeAdListener;
import com.obridor.ads.stat.HttpReporter;

/**
 * 回调
 */
final class NativeAdListener implements MediationNativeAdListener {
    private NativeReloadTask owner;

    NativeAdListener(NativeReloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(MediationNativeAdAdapter ad) {
        HttpReporter.reportClickEvent(owner.loader.context, owner.loader.requestId, owner.loader.placement, 1,
                -1, "", 4);
        owner.loader.notifyClicked();
    }

    @Override
    public final void onAdFailedToLoad(MediationNativeAdAdapter ad, int error, String message) {
        HttpReporter.reportSessionEvent(owner.loader.context, owner.loader.requestId, 2, 2,
                owner.loader.placement, 1, -1, "", 4);
        owner.loader.state = AdState.FAILED;
        // The detail records source 1 with the adapter's code and message. The summary text is set
        // before listeners hear of the failure.
        owner.loader.errorMessage.addDetail(new ErrorMessage.ErrorDetail(1, error, message));
        owner.loader.errorMessage.setDetail("load default ad source");
        owner.loader.notifyFailed(error);
    }

    @Override
    public final void onAdLoaded(MediationNativeAdAdapter ad) {
        // The name is read from the loader's adapter field, not from the ad argument, and is
        // stored before anything else happens.
        owner.loader.adapterName = owner.loader.adapter.getAdapterName();
        HttpReporter.reportSessionEvent(owner.loader.context, owner.loader.requestId, 1, 2,
                owner.loader.placement, 1, -1, "", 4);
        HttpReporter.reportFilled(owner.loader.config, owner.loader.context, owner.loader.placement,
                owner.loader.requestId);
        owner.loader.state = AdState.LOADED;
        // Called after the state becomes LOADED and both reports are sent, so the handler sees the
        // loaded state.
        NativeAdImpl.handleAdLoaded(owner.loader, ad);
    }

    @Override
    public final void onAdShown(MediationNativeAdAdapter ad) {
        // Only clicks, load results and shows are handled here. Each one sends a report before the
        // loader is told.
        HttpReporter.reportLoadEvent(owner.loader.context, owner.loader.requestId, -1, owner.loader.placement,
                1, -1, "", 4);
        owner.loader.notifyShown();
    }

}
