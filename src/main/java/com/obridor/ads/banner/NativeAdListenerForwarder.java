/*
 * Adapter listener for one native ad load; it reaches the loading NativeAdImpl and the request
 * through its NativeLoadStarter. A successful load marks the loader LOADED, reports the fill and
 * picks the AdMob or generic loaded path. A failure marks it FAILED and records the source's error
 * before notifying. Clicks and impressions are passed straight on.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.stat.HttpReporter;
import com.obridor.ads.mediation.MediationNativeAdAdapter;
import com.obridor.ads.mediation.MediationNativeAdListener;

final class NativeAdListenerForwarder implements MediationNativeAdListener {
    private NativeLoadStarter parent;

    NativeAdListenerForwarder(NativeLoadStarter starter) {
        this.parent = starter;
    }


    @Override
    public final void onAdClicked(MediationNativeAdAdapter adapter) {
        this.parent.loader.notifyClicked();
    }

    @Override
    public final void onAdLoaded(MediationNativeAdAdapter adapter) {
        // The state is updated before reporting and notifying, so it already reads LOADED while
        // those run.
        this.parent.loader.state = AdState.LOADED;
        HttpReporter.reportFilled(this.parent.loader.config, this.parent.loader.context, this.parent.loader.placement, this.parent.loader.requestId);
        // The request's class name, tested by the loader's isAdmob, decides which of the two
        // loaded notifiers receives the adapter.
        if (this.parent.loader.isAdmob(this.parent.request.getClassName())) {
            NativeAdImpl.notifyAdmobLoaded(this.parent.loader, adapter);
        } else {
            NativeAdImpl.notifyNativeLoaded(this.parent.loader, adapter);
        }
    }

    @Override
    public final void onAdFailedToLoad(MediationNativeAdAdapter adapter, int errorCode, String message) {
        this.parent.loader.state = AdState.FAILED;
        // The detail is tagged with the request's ad source, so the logged error shows which
        // source failed.
        this.parent.loader.errorMessage.addDetail(new ErrorMessage.ErrorDetail(this.parent.request.getAdSource(), errorCode, message));
        this.parent.loader.errorMessage.setDetail("debug ad source");
        this.parent.loader.notifyFailed(errorCode);
    }

    @Override
    public final void onAdShown(MediationNativeAdAdapter adapter) {
        this.parent.loader.notifyShown();
    }
}
