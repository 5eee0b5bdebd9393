/*
 * Contract of a rewarded video for one placement, which the app loads with a request, polls with
 * isLoaded and shows, with pause, resume and destroy taking a Context.
 */
package com.obridor.ads;

import android.content.Context;

import com.obridor.ads.reward.RewardedVideoAdListener;

/**
 * A rewarded video for one placement, from MobileAdsManager.getRewardedVideoAd.
 */
public interface RewardedVideoAd {

    void destroy(Context context);

    RewardedVideoAdListener getRewardedVideoAdListener();

    boolean isLoaded();

    void loadAd(AdRequest adRequest);

    void pause(Context context);

    void resume(Context context);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void show();
}
