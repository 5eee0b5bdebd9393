/*
 * Runnable posted by FallbackBannerListener after the fallback load succeeds. It marks the holder
 * LOADED, passes the adapter's view for the placement to finishListener and calls completeLoad.
 * Unlike BannerFinishTask, it never notifies viewListener.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationBannerAdapter;

final class FallbackBannerFinishTask implements Runnable {

    private FallbackBannerListener parent;
    private MediationBannerAdapter adapter;

    FallbackBannerFinishTask(FallbackBannerListener parent, MediationBannerAdapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.parent.parent.holder.state = AdState.LOADED;
        this.parent.parent.holder.finishListener.onAdFinish(this.adapter.getView(this.parent.parent.holder.placementId));
        this.parent.parent.holder.completeLoad();
    }
}
