/*
 * Runnable that, when run, tells the AdListenerHolder's listener that the ad opened.
 */
package com.obridor.ads.banner;

final class HolderAdOpenedTask implements Runnable {
    private AdListenerHolder holder;

    HolderAdOpenedTask(AdListenerHolder adListenerHolder) {
        this.holder = adListenerHolder;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdOpened();
    }
}
