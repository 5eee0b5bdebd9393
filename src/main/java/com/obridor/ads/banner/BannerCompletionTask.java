/*
 * Runnable that closes out one request of a holder. If the holder is not destroyed, the request id
 * still matches currentRequestId and the state is LOADED, it marks the request done and reports a
 * load event with the request's ad source, load index and third-party placement id. In every case
 * it then calls finishRequest for that request id.
 */
package com.obridor.ads.banner;

import com.obridor.ads.stat.HttpReporter;

final class BannerCompletionTask implements Runnable {

    private AdListenerHolder.RequestListener parent;

    BannerCompletionTask(AdListenerHolder.RequestListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Only report when this request is still the current one and has loaded.
        if (!this.parent.holder.destroyed && this.parent.holder.currentRequestId.equals(this.parent.requestId) && this.parent.holder.state == AdState.LOADED) {
            AdListenerHolder.markRequestDone(this.parent.holder);
            HttpReporter.reportLoadEvent(this.parent.holder.context, this.parent.holder.loadId, this.parent.holder.getRequestType(), this.parent.holder.placementId, this.parent.loadConfig.getAdSource(), this.parent.loadIndex, this.parent.loadConfig.getThirdPlacementId(), 1);
        }
        // Runs whether or not the check above passed, so a stale or unloaded request is still
        // finished.
        AdListenerHolder.finishRequest(this.parent.holder, this.parent.requestId);
    }
}
