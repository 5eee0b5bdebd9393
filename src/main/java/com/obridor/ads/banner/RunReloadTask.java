package com.obridor.ads.banner;

/**
 *  管理广告重复加载任务
 */
final class RunReloadTask implements Runnable {
    private InterstitialAdImpl.Callback owner;

    RunReloadTask(InterstitialAdImpl.Callback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reads outer and adapter at run time and hands them to the static reload step.
        InterstitialAdImpl.runReload(owner.outer, owner.adapter);
    }

}
