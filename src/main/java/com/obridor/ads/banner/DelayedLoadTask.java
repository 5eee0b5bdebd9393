package com.obridor.ads.banner;

/**
 * load 任务
 */
final class DelayedLoadTask implements Runnable {
    private AdListenerHolder.Callback callback;

    DelayedLoadTask(AdListenerHolder.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Passes the callback's outer holder and request id, read when the task runs, to the static
        // loader.
        AdListenerHolder.doDelayedLoad(callback.outer, callback.requestId);
    }

}
