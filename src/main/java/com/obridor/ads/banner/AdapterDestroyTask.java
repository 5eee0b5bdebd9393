/*
 * Runnable that destroys an interstitial adapter. Any Exception from onDestroy is printed and
 * swallowed, so the thread running the task goes on.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationInterstitialAdapter;

/**
 * 销毁插屏广告适配器
 */
final class AdapterDestroyTask implements Runnable {
    private MediationInterstitialAdapter adapter;

    AdapterDestroyTask(MediationInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        try {
            adapter.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
