package com.obridor.ads.banner;

import com.obridor.ads.config.SdkConfig;

/**
 * Load state of an ad controller.
 */
enum AdState {
    IDLE,
    LOADING,
    LOADED,
    FAILED;

    /**
     * Error code for the app when no source filled: none could be loaded, or one timed out.
     */
    static final int NO_FILL = 3;

    /**
     * Ad source of the SDK's default adapter.
     */
    static final int DEFAULT_SOURCE = 1;

    /**
     * Load timeout in ms of an ad source; 0 (none) without a config.
     */
    static int timeout(SdkConfig config, int adSource) {
        return config == null || config.getRequestConfig() == null ? 0 : config.getRequestConfig().getTimeout(adSource);
    }
}
