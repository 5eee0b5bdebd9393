/*
 * Stand-in for the Etap ad network SDK's interstitial (an ad service, not rebuilt): show() reports
 * it shown and then closed, on the main thread; onDestory (so spelt by its callers) drops the
 * listener.
 */
package com.etap;

public class EtapInterstitial {
    private IAdListener listener;

    EtapInterstitial(IAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        final IAdListener shown = listener;
        if (shown != null) {
            EtapLib.MAIN.post(() -> {
                shown.onAdShowed();
                shown.onAdClosed();
            });
        }
    }

    public void onDestory() {
        listener = null;
    }
}
