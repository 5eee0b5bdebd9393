/*
 * Runnable that destroys one rewarded video mediation adapter when run.
 */
package com.obridor.ads.banner;

import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;

final class DestroyAdapterTask implements Runnable {
    private MediationRewardedVideoAdAdapter adapter;

    DestroyAdapterTask(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter) {
        this.adapter = mediationRewardedVideoAdAdapter;
    }

    @Override
    public final void run() {
        // Any exception from the adapter's onDestroy is printed and swallowed, so it does not
        // propagate out of run.
        try {
            this.adapter.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
