/*
 * Runnable that initializes an adapter with the manager's application context and the static app
 * key. Both are read when the task runs, and the init result goes to a listener that ignores it.
 */
package com.obridor.ads.banner;

import com.obridor.ads.AbstractAdapter;

/**
 * 适配器初始化任务
 */
final class AdapterInitTask implements Runnable {
    private MobileAdsManager manager;
    private AbstractAdapter adapter;

    AdapterInitTask(MobileAdsManager manager, AbstractAdapter adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.initialize(manager.appContext, manager.appKey, new NoopAdapterListener());
    }

}
