/*
 * Runnable that starts a banner load on a given mediation adapter. It uses the holder's context,
 * extras and size with the request's third-party placement id. Results go to the supplied
 * RequestListener rather than to a listener created here, and one task loads exactly one
 * placement.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.mediation.MediationBannerAdapter;

final class BannerRequestTask implements Runnable {

    private AdListenerHolder holder;
    private MediationBannerAdapter adapter;
    private PlacementInfo request;
    private AdListenerHolder.RequestListener callback;

    BannerRequestTask(AdListenerHolder holder, MediationBannerAdapter adapter, PlacementInfo request, AdListenerHolder.RequestListener callback) {
        this.holder = holder;
        this.adapter = adapter;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.adapter.loadBannerAd(this.holder.context, this.request.getThirdPlacementId(), callback, this.holder.extras, this.holder.size);
    }
}
