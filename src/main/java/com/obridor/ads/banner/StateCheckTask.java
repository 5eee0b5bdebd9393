/*
 * Runnable that asks the interstitial ad to retry its load unless its state is currently LOADING.
 */
package com.obridor.ads.banner;

/**
 * 广告加载状态检测--重试抓取
 */
final class StateCheckTask implements Runnable {
    private InterstitialAdImpl manager;

    StateCheckTask(InterstitialAdImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.state != AdState.LOADING) {
            manager.retryLoad();
        }
    }

}
