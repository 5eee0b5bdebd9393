/*
 * Runnable that asks the adapter for its view for the holder's placement id and hands that view to
 * the holder's finishListener. It changes no holder state and does not call completeLoad.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationBannerAdapter;

final class BannerFinishNotifyTask implements Runnable {

    private AdListenerHolder holder;
    private MediationBannerAdapter adapter;

    BannerFinishNotifyTask(AdListenerHolder holder, MediationBannerAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.holder.finishListener.onAdFinish(this.adapter.getView(this.holder.placementId));
    }
}
