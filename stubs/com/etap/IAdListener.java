/*
 * Stand-in for the Etap ad network SDK's ad callbacks (an ad service, not rebuilt); all arrive on
 * the main thread.
 */
package com.etap;

public interface IAdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdError(AdError error);

    void onAdLoadFinish(Object ad);

    void onAdShowed();
}
