/*
 * Runnable that hands the request listener's holder and request id to
 * AdListenerHolder.clearRequest when run.
 */
package com.obridor.ads.banner;

final class BannerStateUpdateTask implements Runnable {

    private AdListenerHolder.RequestListener parent;

    BannerStateUpdateTask(AdListenerHolder.RequestListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        AdListenerHolder.clearRequest( this.parent.holder, this.parent.requestId);
    }
}
