/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter's video starts; running it
 * calls the controller's notifyStarted.
 */
package com.obridor.ads.banner;

final class AdStartedPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdStartedPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.notifyStarted();
    }
}
