/*
 * A process-wide refresher of the remote strategy config. Callers check shouldUpdate, which
 * rate-limits refreshes using a stored timestamp and the config's interval, then call update.
 * update marks a refresh as running, signals the listener and starts a ConfigLoader whose
 * StrategyResponseHandler clears the flag and reports the result. context, listener and updating
 * are package-private so that the handler can reach them.
 */
package com.obridor.ads.strategy;

import android.content.Context;

import com.obridor.ads.common.AdvertisingIdClient;
import com.obridor.ads.common.request.RequestBuilder;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.request.ConfigLoader;

public class StrategyUpdater implements StrategyUpdate {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StrategyUpdater instance;

    Context context;
    UpdateListener listener;

    boolean updating = false;

    /* singleton */
    private StrategyUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static StrategyUpdater getInstance(Context context) {
        if (instance == null) {
            synchronized (StrategyUpdater.class) {
                if (instance == null) {
                    instance = new StrategyUpdater(context);
                }
            }
        }
        return instance;
    }

    /**
     * Register UI callback
     */
    public final void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized boolean shouldUpdate() {

        // While a refresh is running, no new one is due, even if the interval has passed.
        if (updating) {
            return false;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - RequestBuilder.getStorage(context).getLong("strategy_update_time");
        SdkConfig config = DataEngine.getInstance(context.getApplicationContext()).getConfig();
        // one hour unless the config carries its own update interval
        long interval = config != null && config.getRequestConfig() != null
                ? config.getRequestConfig().getCacheTime() : 3600000L;
        // Example: a stored time of 1000000 and now 2800000 give elapsed 1800000, below the
        // default 3600000, so the result is false. At 4600000, elapsed reaches 3600000 and the
        // result is true.
        final boolean update = elapsed >= interval;
        if (update) {
            // The timestamp is stored when the check passes, not when a refresh succeeds, so a
            // failed refresh waits a full interval before the next one.
            RequestBuilder.getStorage(context).putLong("strategy_update_time", now);
        }

        return update;
    }

    /**
     * Background task
     */
    @Override
    public final synchronized void update() {
        // This is set before the loader starts, so a concurrent shouldUpdate returns false until
        // the handler clears it.
        updating = true;

        if (listener != null) {
            listener.onStart();
        }

        // get adInfo info and notify ui by listener
        ConfigLoader loader = new ConfigLoader(context);
        loader.setListener(new StrategyResponseHandler(this));

        // task
        new AdvertisingIdClient(loader).release();
    }

    /**
     * Definition of interface to inspect update state
     */
    public interface UpdateListener {

        void onConfig(SdkConfig config);

        void onStart();

        void onFinish();
    }
}
