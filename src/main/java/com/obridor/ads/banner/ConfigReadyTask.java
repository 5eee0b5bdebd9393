/*
 * Runs in the background once a config arrives and queues adapter inits on the main thread. The
 * default adapter is used if the config is missing, not loaded or has no app keys. Otherwise there
 * is one init per entry whose class loads.
 */
package com.obridor.ads.banner;

import android.content.Context;

import com.obridor.ads.AbstractAdapter;
import com.obridor.ads.config.AppKeyInfo;

/**
 * 配置准备
 */
final class ConfigReadyTask implements Runnable {
    private ConfigCallback owner;

    ConfigReadyTask(ConfigCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.manager.config == null || !owner.manager.config.isLoaded() || owner.manager.config.getAppKeys() ==
                null || owner.manager.config.getAppKeys().size() <= 0) {
            owner.manager.initDefaultAdapter();
        } else {
            // Prefers the live activity as the init context and falls back to the application
            // context once the activity has been collected.
            Context context = owner.manager.activityRef.get();
            if (context == null) {
                context = owner.manager.appContext;
            }

            for (AppKeyInfo appKeyInfo : owner.manager.config.getAppKeys()) {
                AbstractAdapter adapter = MobileAdsManager.loadAdapter(appKeyInfo.getClassName());
                // An entry whose adapter class cannot be loaded is skipped without an init.
                if (adapter != null) {
                    owner.manager.mainHandler.post(new AdapterInitWithConfigTask(adapter, context, appKeyInfo));
                }
            }
        }
        // Posted after every init task, so the waiting loads start only once those have run.
        owner.manager.mainHandler.post(owner.manager::onReady);
    }

}
