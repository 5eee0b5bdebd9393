/*
 * Stand-in for Facebook Audience Network's ad callbacks (an ad service, not rebuilt); all arrive
 * on the main thread.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
