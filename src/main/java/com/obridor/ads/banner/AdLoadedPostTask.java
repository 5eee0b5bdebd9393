/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter loads; it sets the
 * controller to LOADED before notifyLoaded, so the state is already current during notification.
 */
package com.obridor.ads.banner;

final class AdLoadedPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdLoadedPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.state = AdState.LOADED;
        this.listener.owner.controller.notifyLoaded();
    }
}
