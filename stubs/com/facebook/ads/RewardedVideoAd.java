/*
 * Stand-in for Facebook Audience Network's rewarded video (an ad service, not rebuilt): show() of
 * a loaded ad logs its impression, then reports the video completed and closed, on the main
 * thread.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        StandIn.load(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        final RewardedVideoAdListener shown = listener;
        if (loaded && shown != null) {
            loaded = false;
            StandIn.MAIN.post(() -> {
                shown.onLoggingImpression(this);
                shown.onRewardedVideoCompleted();
                shown.onRewardedVideoClosed();
            });
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
