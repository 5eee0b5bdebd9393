/*
 * Runnable that RetryAdListenerForwarder posts when the default adapter fails to load; it marks
 * the controller FAILED, records the failure in its error message, then notifies with the code.
 */
package com.obridor.ads.banner;

import com.obridor.ads.config.ErrorMessage;

final class AdFailedPostTask implements Runnable {
    private int errorCode;
    private String message;
    private RetryAdListenerForwarder listener;

    AdFailedPostTask(RetryAdListenerForwarder retryAdListenerForwarder, int code, String msg) {
        this.listener = retryAdListenerForwarder;
        this.errorCode = code;
        this.message = msg;
    }

    @Override
    public final void run() {
        // The state is set before notifyFailed, so anything reached from the notification already
        // sees FAILED.
        this.listener.owner.controller.state = AdState.FAILED;
        // The detail's first argument is fixed at 1 here; the other forwarders pass the
        // placement's ad source instead.
        this.listener.owner.controller.errorMessage.addDetail(new ErrorMessage.ErrorDetail(1, this.errorCode, this.message));
        this.listener.owner.controller.errorMessage.setDetail("load default ad source");
        this.listener.owner.controller.notifyFailed(this.errorCode);
    }
}
