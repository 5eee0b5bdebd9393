/*
 * Static entry point: init sets up the SDK once per process, getInstance hands out one shared
 * video ad per placement id, and the consent calls forward to EtapLib. The map and the inited flag
 * are static, so every caller, VideoActivity included, sees the same ad instances.
 */
package com.telvaria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.etap.EtapLib;
import com.telvaria.sdk.core.BaseVideoAd;
import com.telvaria.sdk.core.util.SdkInitializer;
import com.telvaria.sdk.core.data.SdkBootstrap;
import com.telvaria.sdk.core.data.SettingsStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZzVideoAdsManager {

    private static final String TAG = "ZzVideoAdsManager";
    private static final Map<String, ZzVideoAd> sZzVideoAdMap = new ConcurrentHashMap<>();
    private static volatile boolean inited = false;

    /**
     * inited is set only after the null-context check, so a call with a null context can be
     * retried. The steps then run in order: SdkInitializer, EtapLib.init with the config, and
     * SdkBootstrap. Last, the channel is stored only if it is non-empty, and settings are saved.
     */
    public static void init(Context context, ZzVideoConfig config) {
        if (inited) {
            Log.e(TAG, "init video sdk:already inited");
            return;
        }

        if (context == null) {
            Log.e(TAG, "init video sdk:context can not be null");
            return;
        }
        inited = true;

        final SdkInitializer sdkInitializer = SdkInitializer.getInstance();
        sdkInitializer.initialize(context);
        EtapLib.init(context, config.getAppKey(), config);

        SdkBootstrap.start(context, config.getAppKey());


        if (!TextUtils.isEmpty(config.getChannel())) {
            SettingsStore.putString(context, "key_settings_channel", config.getChannel());
        }

        SettingsStore.save(context);
    }


    public static void onResume(Context context, String... placementIds) {
    }

    public static void onPause(Context context, String... placementIds) {
    }

    /**
     * Double-checked creation: the lock stops two threads from building separate ads for one
     * placement. The application context is kept so cached ads hold no Activity. A null
     * placementId throws NullPointerException from the ConcurrentHashMap lookup.
     */
    public static ZzVideoAd getInstance(Context context, String placementId) {
        ZzVideoAd videoAd = sZzVideoAdMap.get(placementId);
        if (videoAd == null) {
            synchronized (sZzVideoAdMap) {
                videoAd = sZzVideoAdMap.get(placementId);
                if (videoAd == null) {
                    videoAd = new BaseVideoAd(context.getApplicationContext(), placementId);
                    sZzVideoAdMap.put(placementId, videoAd);
                }
            }
        }
        return videoAd;
    }

    public static void grantConsent(Context context) {
        EtapLib.grantConsent(context);
    }

    public static void revokeConsent(Context context) {
        EtapLib.revokeConsent(context);
    }
}
