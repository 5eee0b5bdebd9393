/*
 * Ties a banner's load state to the app's container: loads run through the holder, whose
 * finishListener hands each loaded view back here, and the view is stored and then attached to the
 * container on the main thread.
 */
package com.obridor.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obridor.ads.AdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.AdSize;

/**
 * Banner of one placement, shown in the app's container once loaded.
 */
public final class BannerAdManager {

    private final AdListenerHolder holder;
    private final ViewGroup container;
    /**
     * Latest loaded view; volatile because it is written on the holder's thread and read on the
     * main thread.
     */
    private volatile View view;

    public BannerAdManager(Context context, String placementId, ViewGroup container) {
        this.holder = new AdListenerHolder(context, placementId);
        this.holder.finishListener = new Callback(this);
        this.container = container;
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public void setAdSize(AdSize size) {
        holder.size = size;
    }

    public void loadAd(AdRequest request) {
        holder.load(request);
    }

    public void destroy() {
        holder.destroy();
        container.removeAllViews();
    }

    /**
     * Shows the latest banner view in the container; main thread.
     */
    void refresh() {
        View shown = view;
        // Skips a destroyed banner, a missing view, or one already in this container, so repeated
        // refreshes do nothing.
        if (holder.destroyed || shown == null || shown.getParent() == container) {
            return;
        }
        // A View can have only one parent, so it is detached from any other group before addView.
        if (shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        container.removeAllViews();
        container.addView(shown);
    }

    /**
     * Takes each loaded view and has the main thread show it.
     */
    static final class Callback implements AdListenerHolder.FinishListener {
        final BannerAdManager outer;

        Callback(BannerAdManager outer) {
            this.outer = outer;
        }

        @Override
        public void onAdFinish(View view) {
            outer.view = view;
            MobileAdsManager.getInstance().mainHandler.post(new BannerRefreshTask(this));
        }
    }
}
