/*
 * Stand-in for Facebook Audience Network's interstitial (an ad service, not rebuilt): show() of a
 * loaded ad reports it displayed, its impression, then dismissed, on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        StandIn.load(this, placementId, listener, () -> loaded = true);
    }

    public void show() {
        final InterstitialAdListener shown = listener;
        if (loaded && shown != null) {
            loaded = false;
            StandIn.MAIN.post(() -> {
                shown.onInterstitialDisplayed(this);
                shown.onLoggingImpression(this);
                shown.onInterstitialDismissed(this);
            });
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
