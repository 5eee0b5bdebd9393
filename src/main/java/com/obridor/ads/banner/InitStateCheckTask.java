/*
 * Runnable that asks the holder to retry its load unless its state is currently LOADING.
 */
package com.obridor.ads.banner;

/**
 * 广告加载重试
 */
final class InitStateCheckTask implements Runnable {
    private AdListenerHolder owner;

    InitStateCheckTask(AdListenerHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.state != AdState.LOADING) {
            owner.retryLoad();
        }
    }

}
