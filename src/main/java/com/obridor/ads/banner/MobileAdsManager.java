package com.obridor.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obridor.ads.AbstractAdapter;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.IAdapterListener;
import com.obridor.ads.MobileAds;
import com.obridor.ads.RewardedVideoAd;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.http.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide entry point holding the app context, config and main-thread handler, and caching
 * rewarded video ads per ad unit.
 */
public final class MobileAdsManager {
    DataEngine.DataListener configListener;
    Context appContext;
    WeakReference<Activity> activityRef;
    SdkConfig config;
    Handler mainHandler;
    /**
     * Static yet set through init, so a second init with another key replaces it for every reader.
     */
    static String appKey;

    private boolean initialized;
    /**
     * Loads asked for while init is under way, posted once the config has been answered and the
     * adapters initialised; null when no init is under way.
     */
    List<Runnable> waitingLoads;
    /**
     * Values are weak references, so an ad the app no longer holds can be collected and rebuilt on
     * the next request.
     */
    private ConcurrentHashMap<String, WeakReference<RewardedVideoAd>> rewardedAds;

    /**
     * 实例
     */
    static final class InstanceHolder {
        /**
         * Built lazily on the first getInstance call; class initialisation makes this thread-safe.
         */
        static final MobileAdsManager instance = new MobileAdsManager();
    }

    /**
     * @return 实例
     */
    public static MobileAdsManager getInstance() {
        return InstanceHolder.instance;
    }

    private MobileAdsManager() {
        configListener = new ConfigCallback(this);
        rewardedAds = new ConcurrentHashMap<String, WeakReference<RewardedVideoAd>>();
        // Bound to the main looper, so posted adapter initialisation runs on the UI thread
        // whichever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
    }




    /**
     * @param adapterImplClassName 适配器类名
     * @return 适配器，找不到时返回 null
     */
    static AbstractAdapter loadAdapter(final String adapterImplClassName) {
        try {
            // Adapters are built through a public startAdapter(String) method, which receives the
            // adapter's own class name.
            Class<?> adapterClass = Class.forName(adapterImplClassName);
            //返回加载好的adapter
            Method initializeMethod = adapterClass.getMethod("startAdapter", String.class);
            return (AbstractAdapter) initializeMethod
                    .invoke(adapterClass, adapterImplClassName);
        } catch (Throwable e) {
            Log.i("MobileAdsManager", "getAdapter error -->" + e.getMessage());
            Log.w("MobileAdsManager", "Adapter " + adapterImplClassName + " is not found");
        }
        return null;
    }

    /**
     * @return 默认Adapter
     */
    public static DefaultAdapter getDefaultAdapter() {
        // Null when the class is absent; an adapter that is not a DefaultAdapter throws
        // ClassCastException here, outside the catch.
        return (DefaultAdapter) loadAdapter("com.obridor.ads.adapter.ZzAdapter");
    }

    /**
     * 在主线程初始化默认适配器
     */
    final void initDefaultAdapter() {
        DefaultAdapter adapter = getDefaultAdapter();
        // Posted to the main thread, since callers such as ConfigReadyTask run on a background
        // executor.
        mainHandler.post(new AdapterInitTask(this, adapter));

    }

    /**
     * 空实现的适配器初始化监听
     */
    static final class EmptyAdapterListener implements IAdapterListener {
        /**
         * @param abstractAdapter 作为适配器
         * @param error           错误码
         */
        @Override
        public final void onInitializationFailed(AbstractAdapter abstractAdapter, int error) {
        }

        /**
         * @param abstractAdapter 作为适配器
         */
        @Override
        public final void onInitializationSucceeded(AbstractAdapter abstractAdapter) {

        }
    }

    /**
     * @param context 上下文
     * @param adUnit  广告位
     * @return 激励视频广告实例
     */
    public final RewardedVideoAd getRewardedVideoAd(Context context, String adUnit) {
        // A cleared weak reference counts as a missing entry, so a new ad is built.
        WeakReference<RewardedVideoAd> ref = rewardedAds.get(adUnit);
        RewardedVideoAd ad = ref == null ? null : ref.get();
        if (ad == null) {
            RewardedVideoAdImpl rewardedVideoAdimpl = new RewardedVideoAdImpl(context, adUnit);
            rewardedAds.put(adUnit, new WeakReference<RewardedVideoAd>(rewardedVideoAdimpl));
            return rewardedVideoAdimpl;
        }
        return ad;
    }

    /**
     * 初始化 SDK
     *
     * @param activity 当前 Activity
     * @param appKey   应用 key
     * @param settings 配置，可为 null
     */
    public final void init(Activity activity, String appKey, MobileAds.Settings settings) {
        // Only a weak reference to the Activity is kept; the application context is held instead
        // for long-lived use.
        activityRef = new WeakReference<Activity>(activity);
        appContext = activity.getApplicationContext();
        // Must be set before SdkInitTask runs, because that task reads the static key.
        this.appKey = appKey;
        synchronized (this) {
            if (waitingLoads == null && !configListener.isAvailable()) {
                waitingLoads = new ArrayList<Runnable>();
            }
        }
        // 耗时任务在其余线程中进行
        BackgroundExecutor.execute(new SdkInitTask(this, settings));
    }


    /**
     * Posts an ad's load to its thread now or, while init is under way, once it is done.
     */
    final synchronized void postWhenReady(final Handler handler, final Runnable load) {
        if (waitingLoads == null) {
            handler.post(load);
        } else {
            waitingLoads.add(() -> handler.post(load));
        }
    }

    /**
     * Init is done: posted to the main thread after the adapters' init tasks, it starts the loads
     * that waited.
     */
    final synchronized void onReady() {
        if (waitingLoads != null) {
            for (Runnable load : waitingLoads) {
                load.run();
            }
            waitingLoads = null;
        }
    }

    /**
     * @param placement 广告位
     */
    final void removeRewardedVideoAd(String placement) {
        try {
            rewardedAds.remove(placement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param initialized 是否已初始化
     */
    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    /**
     * @return 是否已初始化
     */
    public final boolean isInitialized() {
        return initialized;
    }


}
