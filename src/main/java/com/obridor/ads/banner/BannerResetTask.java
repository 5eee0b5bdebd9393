/*
 * Runnable that hands the request listener's holder and request id to
 * AdListenerHolder.resetRequest when run.
 */
package com.obridor.ads.banner;

final class BannerResetTask implements Runnable {

    private AdListenerHolder.RequestListener parent;

    BannerResetTask(AdListenerHolder.RequestListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        AdListenerHolder.resetRequest(this.parent.holder, this.parent.requestId);
    }
}
