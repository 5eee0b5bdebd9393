package com.telvaria.sdk.core.data;

import android.content.Context;

import com.telvaria.sdk.core.util.SdkInitializer;

/**
 * Start-up work for the app key, run on the SDK's worker thread: the key goes into the settings.
 */
public final class SdkBootstrap {

    private SdkBootstrap() {
    }

    public static void start(final Context context, final String appKey) {
        final Context appContext = context.getApplicationContext();
        SdkInitializer.getInstance().getExecutor().execute(() -> {
            SettingsStore.putString(appContext, "key_settings_app_key", appKey);
            SettingsStore.save(appContext);
        });
    }
}
