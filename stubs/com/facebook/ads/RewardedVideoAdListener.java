/*
 * Stand-in for Facebook Audience Network's rewarded video callbacks (an ad service, not rebuilt).
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
