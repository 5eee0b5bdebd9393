/*
 * Stand-in for Facebook Audience Network's banner view (an ad service, not rebuilt): a labelled
 * full-width box of the size's height; once loaded it logs an impression when attached and clicks
 * when tapped.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.height * context.getResources().getDisplayMetrics().density)));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1877F2);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        StandIn.load(this, placementId, listener, () -> {
            setText("Audience Network ad " + placementId);
            StandIn.track(this, this, listener);
        });
    }

    public void destroy() {
        listener = null;
        setOnClickListener(null);
    }
}
