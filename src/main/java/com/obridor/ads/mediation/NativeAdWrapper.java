/*
 * Abstract holder that exposes one network's native ad as title, body, images, call to action and
 * AdChoices data, and binds it to a view through registerViewForInteraction.
 */
package com.obridor.ads.mediation;

import android.view.View;

import com.obridor.ads.NativeAd;

public abstract class NativeAdWrapper {

    /**
     * Network code set by whoever builds the wrapper; it stays 0 until setNetwork is called.
     */
    private int network;

    public abstract void registerViewForInteraction(View adView);

    public abstract String getAdTitle();

    public abstract String getAdBody();

    public abstract String getAdChoicesUrl();

    public abstract NativeAd.Image getAdChoicesImage();

    public abstract NativeAd.Image getAdIcon();

    public abstract NativeAd.Image getCoverImage();

    public abstract String getCallToAction();

    public abstract String getSocialContext();

    public abstract Object[] getNativeAdObject();

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }
}
