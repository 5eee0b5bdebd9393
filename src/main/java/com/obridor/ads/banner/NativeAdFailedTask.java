/*
 * Runnable that reports a native load failure to the NativeAdImpl's listener with the stored error
 * code.
 */
package com.obridor.ads.banner;

final class NativeAdFailedTask implements Runnable {
    private int errorCode;
    private NativeAdImpl controller;

    NativeAdFailedTask(NativeAdImpl nativeAd, int code) {
        this.controller = nativeAd;
        this.errorCode = code;
    }

    @Override
    public final void run() {
        // The collected error message is logged before the listener is called.
        this.controller.errorMessage.logError();
        this.controller.listener.onAdFailedToLoad(this.errorCode);
    }
}
