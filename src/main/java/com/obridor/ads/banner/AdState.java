package com.obridor.ads.banner;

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
}
