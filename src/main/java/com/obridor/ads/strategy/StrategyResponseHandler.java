/*
 * Receives the outcome of the ConfigLoader started by StrategyUpdater.update and writes it back
 * into the updater's package-private fields. Both outcomes clear updating, so shouldUpdate can
 * allow another refresh. Failure calls onFinish. Success parses the response into a new SdkConfig
 * and passes it to onConfig, without calling onFinish, and stores any non-empty raw text under
 * sdk_configinfo_key.
 */
package com.obridor.ads.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.obridor.ads.common.request.RequestBuilder;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.request.ConfigLoader;

/**
 * Forwards config load results to the updater's listener and stores a loaded config.
 */
final class StrategyResponseHandler implements ConfigLoader.LoadListener {

    private StrategyUpdater owner;

    StrategyResponseHandler(StrategyUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailed() {
        owner.updating = false;

        if (owner.listener != null) {
            owner.listener.onFinish();
        }
    }

    @Override
    public final void onLoaded(String response) {
        owner.updating = false;

        SdkConfig config = new SdkConfig();
        config.parse(response);

        if (owner.listener != null) {
            owner.listener.onConfig(config);
        }

        // keep the raw config for later use
        Context context = owner.context;
        if (!TextUtils.isEmpty(response)) {
            RequestBuilder.getStorage(context).putString("sdk_configinfo_key", response);
        }
    }
}
