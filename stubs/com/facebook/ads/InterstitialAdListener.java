/*
 * Stand-in for Facebook Audience Network's interstitial callbacks (an ad service, not rebuilt).
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
