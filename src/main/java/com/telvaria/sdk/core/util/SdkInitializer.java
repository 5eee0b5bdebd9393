package com.telvaria.sdk.core.util;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide set-up of the video SDK: the worker thread for start-up and creative downloads, and
 * the folder that caches creatives. Only the first initialize acts; it does no I/O, as it runs on
 * the main thread.
 */
public final class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private File cacheDir;

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (cacheDir == null) {
            cacheDir = new File(context.getApplicationContext().getCacheDir(), "telvaria_creatives");
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public synchronized File getCacheDir() {
        return cacheDir;
    }
}
