/*
 * Runnable that initializes an adapter with the given context and the third-party app key from its
 * config entry. Success and failure both go to an empty listener.
 */
package com.obridor.ads.banner;

import android.content.Context;

import com.obridor.ads.AbstractAdapter;
import com.obridor.ads.config.AppKeyInfo;

/**
 * 有适配数据的初始化
 */
final class AdapterInitWithConfigTask implements Runnable {
    private AbstractAdapter adapter;
    private Context context;
    private AppKeyInfo config;

    AdapterInitWithConfigTask(AbstractAdapter adapter, Context context, AppKeyInfo config) {
        this.adapter = adapter;
        this.context = context;
        this.config = config;
    }

    @Override
    public final void run() {
        // The key is read from the config entry only when the task runs, and the entry must not be
        // null.
        adapter.initialize(context, config.getThirdAppkey(), new MobileAdsManager.EmptyAdapterListener());
    }

}
