/*
 * Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt): keeps the application id
 * and the ad volume the app sets.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static String applicationId;
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
