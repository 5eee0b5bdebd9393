/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter reports the ad opened;
 * running it calls the controller's notifyOpened.
 */
package com.obridor.ads.banner;

final class AdOpenedPostTask implements Runnable {
    private RetryAdListenerForwarder listener;

    AdOpenedPostTask(RetryAdListenerForwarder retryAdListenerForwarder) {
        this.listener = retryAdListenerForwarder;
    }

    @Override
    public final void run() {
        this.listener.owner.controller.notifyOpened();
    }
}
