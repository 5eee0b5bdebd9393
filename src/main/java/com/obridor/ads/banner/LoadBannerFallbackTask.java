/*
 * Runnable that loads a banner through the given AbstractAdapter using the holder's own placement
 * id, context, extras and size. A fresh FallbackBannerListener bound to this task receives the
 * results.
 */
package com.obridor.ads.banner;

import com.obridor.ads.AbstractAdapter;

final class LoadBannerFallbackTask implements Runnable {

    final AdListenerHolder holder;
    private AbstractAdapter adapter;

    LoadBannerFallbackTask(AdListenerHolder holder, AbstractAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.adapter.loadBannerAd(this.holder.context, this.holder.placementId, new FallbackBannerListener(this), this.holder.extras, this.holder.size);
    }
}
