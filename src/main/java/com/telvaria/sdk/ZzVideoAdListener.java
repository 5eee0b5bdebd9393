/*
 * App callbacks for a video ad: playable, start, error, reward as three strings, and end.
 */
package com.telvaria.sdk;

import com.etap.AdError;

public interface ZzVideoAdListener {

    void onAdStart();

    void onAdError(AdError error);

    void onAdEnd(AdResult result);

    void onReward(String rewardType, String rewardName, String rewardValue);

    void onAdPlayable();

}
