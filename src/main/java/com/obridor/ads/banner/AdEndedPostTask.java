/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter's video ends; running it
 * calls the controller's notifyEnded.
 */
package com.obridor.ads.banner;

final class AdEndedPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdEndedPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.notifyEnded();
    }
}
