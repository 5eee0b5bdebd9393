/*
 * Runnable that, when run, tells the AdListenerHolder's listener that the user left the
 * application.
 */
package com.obridor.ads.banner;

final class NativeAdLeftApplicationTask implements Runnable {
    private AdListenerHolder holder;

    NativeAdLeftApplicationTask(AdListenerHolder adListenerHolder) {
        this.holder = adListenerHolder;
    }

    @Override
    public final void run() {
        this.holder.listener.onAdLeftApplication();
    }
}
