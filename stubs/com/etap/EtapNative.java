/*
 * Stand-in for the Etap ad network SDK's native ad (an ad service, not rebuilt): its ads, and
 * registerView, after which the view reports the ad shown once attached and clicked when tapped.
 */
package com.etap;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class EtapNative {
    private final IAdListener listener;
    private final List<Ad> ads;

    EtapNative(IAdListener listener, Ad ad) {
        this.listener = listener;
        this.ads = Collections.singletonList(ad);
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
        EtapLib.track(view, listener);
    }
}
