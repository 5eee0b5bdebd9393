/*
 * Runnable that, when run, passes a NativeAdControllerCallback's native ad and adapter to the
 * static NativeAdImpl.onAdapterCallback.
 */
package com.obridor.ads.banner;

final class ControllerCallbackTask implements Runnable {
    private NativeAdImpl.NativeAdControllerCallback owner;

    ControllerCallbackTask(NativeAdImpl.NativeAdControllerCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        NativeAdImpl.onAdapterCallback(this.owner.nativeAd, this.owner.adapter);
    }
}
