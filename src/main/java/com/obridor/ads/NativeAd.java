package com.obridor.ads;

import com.obridor.ads.mediation.NativeAdWrapper;

/**
 * A loaded native ad, handed to {@link NativeAdListener#onAdLoaded}. Its assets and
 * registerViewForInteraction are on the wrapper of the network that filled it.
 */
public class NativeAd {

    private NativeAdWrapper wrapper;

    public void setNativeAdWrapper(NativeAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public NativeAdWrapper getNativeAdWrapper() {
        return wrapper;
    }

    /**
     * The network's own ad objects, or null.
     */
    public Object[] getObject() {
        return wrapper == null ? null : wrapper.getNativeAdObject();
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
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

    /**
     * App listener of native ads; called on the main thread.
     */
    public interface NativeAdListener {
        void onAdLoaded(NativeAd ad);

        void onAdFailedToLoad(int errorCode);

        void onAdClicked(NativeAd ad);

        void onAdShown(NativeAd ad);
    }

    /**
     * Receives ads of AdMob adapters together with the AdMob ad object.
     */
    public interface AdmobAdListener {
        void onAdmobAdLoaded(NativeAd ad, Object admobAd);
    }
}
