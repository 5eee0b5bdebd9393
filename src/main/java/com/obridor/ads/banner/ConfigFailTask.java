/*
 * Runs on the main thread. It queues the default adapter's init and then onReady behind it, so
 * loads that were waiting start after that init.
 */
package com.obridor.ads.banner;

/**
 * 使用主线程
 */
final class ConfigFailTask implements Runnable {
    private ConfigCallback owner;

    ConfigFailTask(ConfigCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.manager.initDefaultAdapter();
        owner.manager.mainHandler.post(owner.manager::onReady);
    }

}
