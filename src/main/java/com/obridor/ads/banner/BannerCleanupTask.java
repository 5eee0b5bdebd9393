/*
 * Runnable that hands the request listener's holder and request id to
 * AdListenerHolder.cleanupRequest when run, acting on that one request.
 */
package com.obridor.ads.banner;

final class BannerCleanupTask implements Runnable {

    private AdListenerHolder.RequestListener parent;

    BannerCleanupTask(AdListenerHolder.RequestListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        AdListenerHolder.cleanupRequest(this.parent.holder, this.parent.requestId);
    }
}
