/*
 * Stand-in for Facebook Audience Network's native ad (an ad service, not rebuilt): assets made from
 * the placement id once loaded; a view registered for interaction logs the impression when
 * attached and clicks when tapped.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * loadAd answers locally through StandIn, so every non-empty placement id fills, unlike the real
 * SDK, whose fill comes from its server; the fixed image sizes come from this stub, not from a
 * served ad.
 */
public class NativeAd implements Ad {
    private static final String HOST = "https://creative.audience.example/";
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        StandIn.load(this, placementId, listener, () -> loaded = true);
    }

    public String getAdTitle() {
        return loaded ? "Audience Network ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "An ad of placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Sponsored" : null;
    }

    public Image getAdCoverImage() {
        return image("cover.jpg", 1200, 627);
    }

    public Image getAdIcon() {
        return image("icon.png", 128, 128);
    }

    public Image getAdChoicesIcon() {
        return image("adchoices.png", 40, 40);
    }

    private Image image(String name, int width, int height) {
        return loaded ? new Image(HOST + placementId + "/" + name, width, height) : null;
    }

    public void registerViewForInteraction(View view) {
        if (loaded && listener != null) {
            StandIn.track(this, view, listener);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
