package com.obridor.ads;

import android.app.Activity;

import com.obridor.ads.banner.MobileAdsManager;

/**
 * Public entry of the SDK. Formats: {@link MobileAdsManager#getRewardedVideoAd} (rewarded),
 * {@code banner.InterstitialAdImpl}, {@code banner.NativeAdImpl} and {@code banner.BannerAdManager}.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Fetches the config in the background and initialises the adapters it names.
     */
    public static void initialize(Activity activity, String appKey) {
        MobileAdsManager.getInstance().init(activity, appKey, null);
    }

    /**
     * Optional init settings, passed to {@link MobileAdsManager#init}.
     */
    public static class Settings {
        private String channel;

        public final Settings setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public final String getChannel() {
            return channel;
        }
    }
}
