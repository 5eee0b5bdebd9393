package com.obridor.ads.banner;

/**
 * 管理广告加载任务
 */
final class RunLoadTask implements Runnable {
    private InterstitialAdImpl.Callback owner;

    RunLoadTask(InterstitialAdImpl.Callback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reads the callback's outer instance and adapter only when run, so later changes are seen.
        InterstitialAdImpl.runLoad(owner.outer, owner.adapter);
    }

}
