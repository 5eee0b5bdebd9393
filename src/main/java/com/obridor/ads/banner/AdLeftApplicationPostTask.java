/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter reports that the user left
 * the app; running it calls the controller's notifyLeftApplication.
 */
package com.obridor.ads.banner;

final class AdLeftApplicationPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdLeftApplicationPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.notifyLeftApplication();
    }
}
