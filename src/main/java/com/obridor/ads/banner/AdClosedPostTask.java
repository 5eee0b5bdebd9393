/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter reports the ad closed;
 * running it calls the controller's notifyClosed.
 */
package com.obridor.ads.banner;

final class AdClosedPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdClosedPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.notifyClosed();
    }
}
