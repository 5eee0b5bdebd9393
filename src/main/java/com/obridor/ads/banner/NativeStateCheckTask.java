/*
 * Runnable that asks the native loader to retry its load without checking its state first.
 */
package com.obridor.ads.banner;

/**
 * 重新加载
 */
final class NativeStateCheckTask implements Runnable {
    private NativeAdImpl loader;

    NativeStateCheckTask(NativeAdImpl loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.retryLoad();
    }

}
