/*
 * Process-wide holder of the SDK config that answers DataListener requests either at once or after
 * the running strategy update. The singleton registers StrategyUpdater as its one provider and as
 * that updater's listener. triggerProviders asks providers to update, onStart marks loading, and
 * onConfig or onFinish ends loading and answers every queued listener once before clearing the
 * queue. When not loading, getConfig serves the cached config or one rebuilt from the stored
 * string.
 */
package com.obridor.ads.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obridor.ads.common.request.RequestBuilder;
import com.obridor.ads.strategy.StrategyUpdate;
import com.obridor.ads.strategy.StrategyUpdater;

import java.util.ArrayList;
import java.util.List;

public class DataEngine implements StrategyUpdater.UpdateListener {

    private static DataEngine instance;
    private boolean loading;

    private Context context;
    private List<DataListener> listeners;
    private List<StrategyUpdate> providers;
    private SdkConfig config;

    private DataEngine(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.listeners = new ArrayList<DataEngine.DataListener>();
        StrategyUpdater strategyUpdater = StrategyUpdater.getInstance(context);
        if (strategyUpdater != null) {
            if (providers == null) {
                providers = new ArrayList<StrategyUpdate>();
            }
            if (!providers.contains(strategyUpdater)) {
                providers.add(strategyUpdater);
            }
        }
        StrategyUpdater.getInstance(context).setListener(this);
    }

    public static DataEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (DataEngine.class) {
                if (instance == null) {
                    instance = new DataEngine(context);
                }
            }
        }
        return instance;
    }


    private void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * 获取配置
     *
     * @return 配置
     */
    public final SdkConfig getConfig() {
        // Returns the cached config if it loaded. Otherwise it parses the string stored under
        // sdk_configinfo_key, which replaces the cache even when that parse fails, and returns
        // null when nothing is stored or the parsed config does not load.
        if (config != null && config.isLoaded()) return config;
        String configString = RequestBuilder.getStorage(context).getString("sdk_configinfo_key", "");
        if (!TextUtils.isEmpty(configString)) {
            SdkConfig config = new SdkConfig();
            config.parse(configString);
            this.config = config;
            if (this.config.isLoaded()) return config;
        }

        return null;
    }

    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    public final void addListener(DataListener listener) {
        if (listener == null) return;

        listeners.add(listener);
        // There are three cases. While loading, an unavailable listener stays queued for onConfig
        // or onFinish. An available listener is dropped with no callback. Otherwise the listener
        // is dequeued and answered at once from getConfig, with onFailed when that returns null.
        if (loading || listener.isAvailable()) {
            if (listener.isAvailable()) {
                listeners.remove(listener);
            }
            return;
        }
        listeners.remove(listener);

        SdkConfig sdkConfig = getConfig();
        if (sdkConfig != null) {
            listener.onDataUpdated(sdkConfig);
        } else {
            listener.onFailed();
        }
    }

    @Override
    public final void onConfig(SdkConfig config) {
        Log.i("DataEngine", "onDataUpdated: ");
        this.config = config;
        this.loading = false;

        // The request id is stored under sdk_tc_time only when that key is empty, so the first
        // loaded config's id is kept across later loads.
        if (this.config != null && this.config.isLoaded() && this.config.getStatus() != null && TextUtils.isEmpty(RequestBuilder.getStorage(context).getString("sdk_tc_time", ""))) {
            RequestBuilder.getStorage(context).putString("sdk_tc_time", this.config.getStatus().getRequestId());
        }
        // Queued listeners get the config as passed, even when it is null or unloaded, then the
        // queue is emptied so each is answered once.
        for (DataListener listener : listeners) {
            if (listener != null) {
                listener.onDataUpdated(this.config);
            }
        }
        this.clearListeners();
    }

    @Override
    public final void onStart() {
        Log.i("DataEngine", "onDataStartLoad: ");
        this.loading = true;
    }

    @Override
    public final void onFinish() {
        Log.i("DataEngine", "onFailed: ");
        this.loading = false;
        // Every queued listener is told onFailed and dropped; the cached config is left as it was.
        for (DataListener listener : listeners) {
            if (listener != null) {
                listener.onFailed();
            }
        }
        this.clearListeners();
    }

    /**
     * 触发更新
     */
    public final void triggerProviders() {
        try {
            if (providers != null) {
                // A Throwable from one provider ends the loop, so providers after it are not asked
                // in that call.
                for (StrategyUpdate strategyUpdate : providers) {
                    if (strategyUpdate.shouldUpdate()) {
                        strategyUpdate.update();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public interface DataListener {

        /**
         * 失败
         */
        void onFailed();

        /**
         * 更新
         *
         * @param config 更新配置
         */
        void onDataUpdated(SdkConfig config);

        boolean isAvailable();
    }

}
