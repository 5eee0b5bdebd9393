/*
 * Runs the slow part of SDK init off the main thread. It sets up the device utilities and stores a
 * non-empty channel from the settings. It then starts the config providers, registers the
 * manager's config listener and marks the manager initialized.
 */
package com.obridor.ads.banner;

import android.text.TextUtils;

import com.obridor.ads.MobileAds;
import com.obridor.ads.common.DeviceUtils;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.common.request.RequestBuilder;

/**
 * sdk任务
 * 用于处理耗时操作
 */
final class SdkInitTask implements Runnable {
    private MobileAdsManager manager;
    private MobileAds.Settings settings;

    SdkInitTask(MobileAdsManager manager, MobileAds.Settings settings) {
        this.manager = manager;
        this.settings = settings;
    }

    @Override
    public final void run() {
        DeviceUtils.init(manager.appContext, MobileAdsManager.appKey);
        // Settings may be null. A null or empty channel leaves the stored channel value untouched.
        if (settings != null && !TextUtils.isEmpty(settings.getChannel())) {
            RequestBuilder.getStorage(manager.appContext).putString("channel_key", settings.getChannel());
        }
        DataEngine.getInstance(manager.appContext).triggerProviders();
        // Registered after the providers are triggered. Its callbacks drive adapter init and
        // release the loads waiting in the manager.
        DataEngine.getInstance(manager.appContext).addListener(manager.configListener);
        manager.setInitialized(true);
    }

}
