/*
 * Receives the config engine's result and sets a flag once either outcome has arrived. On failure
 * it posts the fallback task to the main thread. On success it stores the config and runs the
 * ready task in the background.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.http.BackgroundExecutor;

/**
 * 配置回调
 */
final class ConfigCallback implements DataEngine.DataListener {
    private boolean ready;
    final MobileAdsManager manager;

    ConfigCallback(MobileAdsManager manager) {
        this.manager = manager;
    }

    /**
     * 数据引擎失败回调
     */
    @Override
    public final void onFailed() {
        ready = true;
        manager.mainHandler.post(new ConfigFailTask(this));
    }

    @Override
    public final void onDataUpdated(SdkConfig config) {
        ready = true;
        // Stored before the ready task starts, because that task reads the config from the
        // manager.
        manager.config = config;
        BackgroundExecutor.execute(new ConfigReadyTask(this));
    }

    /**
     * 是否已收到配置回调
     */
    @Override
    public final boolean isAvailable() {
        return ready;
    }

}
