/*
 * Runnable that destroys a native ad adapter. Any Exception from onDestroy is printed and
 * swallowed, so the thread running the task goes on.
 */
package com.obridor.ads.banner;

import com.obridor.ads.mediation.MediationNativeAdAdapter;

/**
 * 原生广告适配器销毁
 */
final class NativeAdDestroyTask implements Runnable {
    private MediationNativeAdAdapter adapter;

    NativeAdDestroyTask(MediationNativeAdAdapter adapter) {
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
