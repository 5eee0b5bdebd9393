/*
 * Runnable that calls onDestroy on one mediation banner adapter, printing and swallowing any
 * Exception so the thread that runs it carries on.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationBannerAdapter;

final class BannerDestroyTask implements Runnable {

    private MediationBannerAdapter adapter;

    BannerDestroyTask(MediationBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        try {
            this.adapter.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
