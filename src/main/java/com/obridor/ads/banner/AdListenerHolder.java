package com.obridor.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.obridor.ads.AdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.AdSize;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.mediation.MediationBannerAdapter;
import com.obridor.ads.mediation.MediationBannerListener;
import com.obridor.ads.stat.HttpReporter;

import java.util.List;
import java.util.UUID;

/**
 * Load state of a banner: tries the config's placements for it in order, each within its timeout,
 * then the default adapter. The loaded view goes to finishListener on the banner's thread; the
 * app's listener is called on the main thread.
 */
final class AdListenerHolder {

    Context context;
    String placementId;
    /** Id of the current load, sent as "oid". */
    String loadId;
    /** Config of the current load. */
    SdkConfig config;
    AdRequest extras;
    AdSize size = AdSize.BANNER;
    /** Adapter of the current attempt. */
    volatile MediationBannerAdapter adapter;
    volatile AdState state = AdState.IDLE;
    ErrorMessage errorMessage;
    Handler handler;
    AdListener listener;
    FinishListener finishListener;
    ViewListener viewListener;
    volatile boolean destroyed;
    /** Id of the current placement attempt; callbacks of other attempts are dropped. */
    volatile String currentRequestId = "";
    private List<PlacementInfo> placements;
    private PlacementInfo current;
    private int source;
    private int index;
    private DelayedLoadTask timeoutTask;

    AdListenerHolder(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.errorMessage = new ErrorMessage(placementId);
        HandlerThread thread = new HandlerThread("AdListenerHolder");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Starts a load unless one is running.
     */
    void load(AdRequest request) {
        extras = request;
        MobileAdsManager.getInstance().postWhenReady(handler, () -> {
            if (state != AdState.LOADING) {
                startLoad();
            }
        });
    }

    void destroy() {
        destroyed = true;
        prepareLoad();
        listener = null;
        handler.getLooper().quitSafely();
    }

    /** Placement type of the attempt, sent with the load stats. */
    int getRequestType() {
        return current == null ? 0 : current.getPlacementType();
    }

    private void startLoad() {
        state = AdState.LOADING;
        errorMessage.clear();
        loadId = UUID.randomUUID().toString();
        config = DataEngine.getInstance(context).getConfig();
        placements = config == null ? null : config.getPlacements(placementId);
        HttpReporter.reportRequest(config, context, placementId, loadId);
        index = -1;
        loadNext(AdState.NO_FILL);
    }

    private void loadNext(int errorCode) {
        int size = placements == null ? 0 : placements.size();
        while (++index < size) {
            PlacementInfo info = placements.get(index);
            MediationBannerAdapter next = AdapterManager.loadBannerAdapter(info.getClassName());
            if (next != null) {
                start(next, info, info.getAdSource(), loadId + "-" + index);
                handler.post(new BannerRequestTask(this, next, info, new RequestListener(this, currentRequestId, info, index)));
                return;
            }
        }
        if (index == size) {
            // placements used up: InitStateCheckTask goes on to the default adapter
            state = AdState.FAILED;
            handler.post(new InitStateCheckTask(this));
            return;
        }
        errorMessage.logError();
        post(new BannerFailureTask(this, errorCode));
    }

    /** Makes the adapter the current attempt, and checks on it once its timeout is up. */
    private void start(MediationBannerAdapter next, PlacementInfo info, int adSource, String requestId) {
        state = AdState.LOADING;
        adapter = next;
        current = info;
        source = adSource;
        currentRequestId = requestId;
        int timeout = AdState.timeout(config, adSource);
        if (timeout > 0) {
            timeoutTask = new DelayedLoadTask(new Callback(this, requestId));
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * Loads the default adapter with the SDK's own placement id.
     */
    void retryLoad() {
        DefaultAdapter fallback = MobileAdsManager.getDefaultAdapter();
        if (fallback == null) {
            reportLoadFailure(this, AdState.NO_FILL);
            return;
        }
        start(fallback, null, AdState.DEFAULT_SOURCE, loadId + "-default");
        handler.post(new LoadBannerFallbackTask(this, fallback));
    }

    /** Drops the adapter, and with it the view it shows. */
    void prepareLoad() {
        if (adapter != null) {
            handler.post(new BannerDestroyTask(adapter));
        }
    }

    /** The view is out: tell the app. */
    void completeLoad() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        post(new HolderAdLoadedTask(this));
    }

    private void post(Runnable task) {
        if (listener != null) {
            MobileAdsManager.getInstance().mainHandler.post(task);
        }
    }

    void notifyClicked() {
        post(new BannerClickTask(this));
    }

    void notifyClosed() {
        post(new BannerCloseTask(this));
    }

    void notifyImpression() {
        post(new BannerImpressionTask(this));
    }

    void notifyLeftApplication() {
        post(new NativeAdLeftApplicationTask(this));
    }

    void notifyOpened() {
        post(new HolderAdOpenedTask(this));
    }

    /** A failed attempt: the walk goes on with the next source. */
    static void reportLoadFailure(AdListenerHolder holder, int errorCode) {
        holder.loadNext(errorCode);
    }

    private static boolean isCurrent(AdListenerHolder holder, String requestId) {
        return !holder.destroyed && holder.currentRequestId.equals(requestId);
    }

    // Steps of a placement attempt, run on the banner's thread.

    /** The attempt loaded: count the fill. */
    static void markRequestDone(AdListenerHolder holder) {
        HttpReporter.reportSessionEvent(holder.context, holder.loadId, 1, 2, holder.placementId, holder.source, -1, "", 1);
        HttpReporter.reportFilled(holder.config, holder.context, holder.placementId, holder.loadId);
    }

    /** Ends the attempt: a loaded current one is reported to the app. */
    static void finishRequest(AdListenerHolder holder, String requestId) {
        if (isCurrent(holder, requestId) && holder.state == AdState.LOADED) {
            holder.completeLoad();
        }
    }

    /** The attempt loaded: no more timeout for it. */
    static void clearRequest(AdListenerHolder holder, String requestId) {
        if (isCurrent(holder, requestId) && holder.state == AdState.LOADING) {
            holder.handler.removeCallbacks(holder.timeoutTask);
            holder.state = AdState.LOADED;
        }
    }

    /** The attempt failed: load the next source. */
    static void resetRequest(AdListenerHolder holder, String requestId) {
        if (isCurrent(holder, requestId) && holder.state == AdState.LOADING) {
            holder.handler.removeCallbacks(holder.timeoutTask);
            HttpReporter.reportSessionEvent(holder.context, holder.loadId, 2, 2, holder.placementId, holder.source, -1, "", 1);
            reportLoadFailure(holder, AdState.NO_FILL);
        }
    }

    /** The ad was closed. */
    static void cleanupRequest(AdListenerHolder holder, String requestId) {
        if (isCurrent(holder, requestId)) {
            holder.notifyClosed();
        }
    }

    /** The attempt's timeout: still loading means it is given up and the next source loads. */
    static void doDelayedLoad(AdListenerHolder holder, String requestId) {
        if (isCurrent(holder, requestId) && holder.state == AdState.LOADING) {
            holder.errorMessage.addDetail(new ErrorMessage.ErrorDetail(holder.source, AdState.NO_FILL, "timeout"));
            holder.prepareLoad();
            reportLoadFailure(holder, AdState.NO_FILL);
        }
    }

    /** Receives each loaded banner view. */
    interface FinishListener {
        void onAdFinish(View view);
    }

    /** Optional second receiver of a loaded view. */
    interface ViewListener {
        void onViewReady(View view);
    }

    /**
     * Listener of one placement attempt.
     */
    static final class RequestListener implements MediationBannerListener {
        final AdListenerHolder holder;
        final String requestId;
        final PlacementInfo loadConfig;
        final int loadIndex;

        RequestListener(AdListenerHolder holder, String requestId, PlacementInfo loadConfig, int loadIndex) {
            this.holder = holder;
            this.requestId = requestId;
            this.loadConfig = loadConfig;
            this.loadIndex = loadIndex;
        }

        @Override
        public void onAdLoaded(MediationBannerAdapter adapter) {
            if (!isCurrent(holder, requestId)) {
                // a load that came after its timeout is not shown
                holder.handler.post(new BannerDestroyTask(adapter));
                return;
            }
            holder.handler.post(new BannerStateUpdateTask(this));
            holder.handler.post(new BannerFinishNotifyTask(holder, adapter));
            holder.handler.post(new BannerCompletionTask(this));
        }

        @Override
        public void onAdFailedToLoad(MediationBannerAdapter adapter, int errorCode, String errorMessage) {
            if (isCurrent(holder, requestId)) {
                holder.errorMessage.addDetail(new ErrorMessage.ErrorDetail(loadConfig.getAdSource(), errorCode, errorMessage));
            }
            holder.handler.post(new BannerResetTask(this));
        }

        @Override
        public void onAdOpened(MediationBannerAdapter adapter) {
            holder.notifyOpened();
        }

        @Override
        public void onAdClicked(MediationBannerAdapter adapter) {
            HttpReporter.reportClickEvent(holder.context, holder.loadId, holder.placementId, loadConfig.getAdSource(), -1, "", 1);
            holder.notifyClicked();
        }

        @Override
        public void onAdLeftApplication(MediationBannerAdapter adapter) {
            holder.notifyLeftApplication();
        }

        @Override
        public void onAdClosed(MediationBannerAdapter adapter) {
            holder.handler.post(new BannerCleanupTask(this));
        }

        @Override
        public void onAdImpression(MediationBannerAdapter adapter) {
            HttpReporter.reportLoadEvent(holder.context, holder.loadId, -1, holder.placementId, loadConfig.getAdSource(), -1, "", 1);
            holder.notifyImpression();
        }
    }

    /**
     * Posted step of one placement attempt.
     */
    static final class Callback {
        final AdListenerHolder outer;
        final String requestId;

        Callback(AdListenerHolder outer, String requestId) {
            this.outer = outer;
            this.requestId = requestId;
        }
    }
}
