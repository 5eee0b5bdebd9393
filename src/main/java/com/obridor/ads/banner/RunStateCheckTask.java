package com.obridor.ads.banner;

/**
 * 管理广告重复状态检测
 */
final class RunStateCheckTask implements Runnable {
    private InterstitialAdImpl.Callback owner;

    RunStateCheckTask(InterstitialAdImpl.Callback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reads outer and adapter at run time and hands them to the static state check.
        InterstitialAdImpl.runStateCheck(owner.outer, owner.adapter);
    }

}
