package com.obridor.ads.banner;

/**
 * 广告事件成功回调
 */
final class RunNotifyTask implements Runnable {
    private InterstitialAdImpl.Callback owner;

    RunNotifyTask(InterstitialAdImpl.Callback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reads outer and adapter at run time and hands them to the static notify step.
        InterstitialAdImpl.runNotify(owner.outer, owner.adapter);
    }

}
