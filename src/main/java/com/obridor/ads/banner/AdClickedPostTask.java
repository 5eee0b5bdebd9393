/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter reports a click; running
 * it calls the controller's notifyOpened.
 */
package com.obridor.ads.banner;

final class AdClickedPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdClickedPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.notifyOpened();
    }
}
