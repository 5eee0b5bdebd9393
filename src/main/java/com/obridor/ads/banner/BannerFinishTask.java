/*
 * Runnable posted by LoadBannerListener after a successful load. It marks the holder LOADED and
 * passes the adapter's view for the placement to finishListener, and also to viewListener when one
 * is set. It then calls completeLoad.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationBannerAdapter;

final class BannerFinishTask implements Runnable {

    private LoadBannerListener parent;
    private MediationBannerAdapter adapter;

    BannerFinishTask(LoadBannerListener parent, MediationBannerAdapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // State is set before any listener runs, so a listener that reads the holder already sees
        // LOADED.
        this.parent.parent.holder.state = AdState.LOADED;
        this.parent.parent.holder.finishListener.onAdFinish(this.adapter.getView(this.parent.parent.holder.placementId));
        if (this.parent.parent.holder.viewListener != null) {
            this.parent.parent.holder.viewListener.onViewReady(this.adapter.getView(this.parent.parent.holder.placementId));
        }
        this.parent.parent.holder.completeLoad();
    }
}
