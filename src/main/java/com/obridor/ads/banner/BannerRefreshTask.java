/*
 * Runnable that, when run, refreshes the banner manager reached through the callback's outer
 * reference.
 */
package com.obridor.ads.banner;

/**
 * 刷新横幅广告
 */
final class BannerRefreshTask implements Runnable {
    private BannerAdManager.Callback callback;

    BannerRefreshTask(BannerAdManager.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.outer.refresh();
    }

}
