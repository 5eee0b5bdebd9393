package com.magic;

import android.app.Activity;

import com.obridor.ads.AdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.banner.InterstitialAdImpl;

/**
 * The app's helper for interstitials of the mediation SDK.
 */
public final class MagicBatAdUtils {

    private MagicBatAdUtils() {
    }

    /**
     * Loads an interstitial for the given Bat placement in the background and shows it once it
     * has loaded; returns at once. The ad is released when closed or when no source filled.
     */
    public static void startInterstitialBatAd(Activity activity, String placementId) {
        final InterstitialAdImpl ad = new InterstitialAdImpl(activity, placementId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ad.destroy();
            }

            @Override
            public void onAdClosed() {
                ad.destroy();
            }
        });
        ad.loadAd(new AdRequest());
    }
}
