package com.obridor.ads.banner;

/**
 * 管理广告摧毁
 */
final class RunDestroyTask implements Runnable {
    private InterstitialAdImpl.Callback owner;

    RunDestroyTask(InterstitialAdImpl.Callback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reads outer and adapter at run time and hands them to the static destroy step.
        InterstitialAdImpl.runDestroy(owner.outer, owner.adapter);
    }

}
