/*
 * Runnable that, when run, tells the AdListenerHolder's listener that the ad loaded.
 */
package com.obridor.ads.banner;

final class HolderAdLoadedTask implements Runnable {
    private AdListenerHolder holder;

    HolderAdLoadedTask(AdListenerHolder adListenerHolder) {
        this.holder = adListenerHolder;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdLoaded();
    }
}
