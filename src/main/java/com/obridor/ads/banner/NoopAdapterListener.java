/*
 * Adapter init listener whose success and failure callbacks both do nothing. AdapterInitTask
 * passes it so that init results are ignored.
 */
package com.obridor.ads.banner;

import com.obridor.ads.AbstractAdapter;
import com.obridor.ads.IAdapterListener;

/**
 * 空实现的适配器初始化监听
 */
final class NoopAdapterListener implements IAdapterListener {
    @Override
    public final void onInitializationFailed(AbstractAdapter abstractAdapter, int error) {
    }

    @Override
    public final void onInitializationSucceeded(AbstractAdapter abstractAdapter) {
    }

}
