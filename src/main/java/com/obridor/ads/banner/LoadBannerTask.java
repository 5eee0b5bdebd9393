/*
 * Runnable that starts a banner load on the holder's own adapter for the request's third-party
 * placement id. A new LoadBannerListener bound to this task receives the callbacks.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.PlacementInfo;

final class LoadBannerTask implements Runnable {

    final AdListenerHolder holder;
    final PlacementInfo request;

    LoadBannerTask(AdListenerHolder holder, PlacementInfo request) {
        this.holder = holder;
        this.request = request;
    }

    @Override
    public final void run() {
        // Some placement states require the holder to be prepared before a new load.
        if (request.getStatus().isReady() || request.getStatus().isExpired()) {
            // Any other status goes straight to loadBannerAd without preparing.
            holder.prepareLoad();
        }
        holder.adapter.loadBannerAd(holder.context, request.getThirdPlacementId(), new LoadBannerListener(this), holder.extras, holder.size);
    }
}
