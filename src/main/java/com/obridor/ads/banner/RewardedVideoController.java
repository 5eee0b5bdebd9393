/*
 * Loads and shows one rewarded video by walking the config's placements for a placement id in
 * order, falling back to a default adapter. Requests, fills and failures are reported through
 * HttpReporter. Load steps, adapter callbacks and timeouts are serialised on the controller's
 * HandlerThread, and app-facing events go to the main handler only while a listener is set. The
 * adapter field marks the current attempt. Load, failure and timeout results count only while it
 * matches and state is LOADING, and playback events only while it matches. Once LOADED, show plays
 * the winning adapter's video under the unit id stored when that attempt started.
 */
package com.obridor.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obridor.ads.AdRequest;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.reward.RewardItem;
import com.obridor.ads.reward.RewardedVideoAdListener;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.obridor.ads.stat.HttpReporter;

import java.util.List;
import java.util.UUID;

/**
 * Loads the rewarded video of one placement: tries the config's placements for it in order, each
 * within its timeout, then the default adapter. Works on its own thread (handler); the app's
 * listener is called on the main thread.
 */
final class RewardedVideoController {

    Context context;
    String placementId;
    /** Id of the current load, sent as "oid". */
    String requestId;
    /** Config of the current load. */
    SdkConfig config;
    /**
     * LOADING during a walk, then LOADED or FAILED. isLoaded and every result check read it.
     */
    volatile AdState state = AdState.IDLE;
    RewardedVideoAdListener listener;
    AdRequest extraData;
    /** Adapter of the current attempt. */
    volatile MediationRewardedVideoAdAdapter adapter;
    /**
     * Assigned, possibly null, only when a walk reaches the end of placements.
     */
    DefaultAdapter defaultAdapter;
    Handler handler;
    ErrorMessage errorMessage;
    private List<PlacementInfo> placements;
    private int index;
    /**
     * Unit id passed to showVideoAd: the placement's third-party id, or this controller's
     * placementId for the default adapter.
     */
    private String adUnit;

    RewardedVideoController(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.errorMessage = new ErrorMessage(placementId);
        HandlerThread thread = new HandlerThread("RewardedVideoController");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    void load(AdRequest request) {
        extraData = request;
        // The request is kept at once, and the load itself runs later on this controller's
        // handler, once MobileAdsManager is ready.
        MobileAdsManager.getInstance().postWhenReady(handler, new LoadAdIfIdleTask(this));
    }

    void startLoad() {
        state = AdState.LOADING;
        errorMessage.clear();
        requestId = UUID.randomUUID().toString();
        config = DataEngine.getInstance(context).getConfig();
        // A missing config and a placement with no entries both give size 0, so the first loadNext
        // goes straight to the default adapter.
        placements = config == null ? null : config.getPlacements(placementId);
        HttpReporter.reportRequest(config, context, placementId, requestId);
        index = -1;
        loadNext(AdState.NO_FILL);
    }

    /**
     * Starts the next placement's adapter, else the default adapter, each within its timeout; when
     * both are used up the load fails.
     */
    private void loadNext(int errorCode) {
        int size = placements == null ? 0 : placements.size();
        // Skips placements whose adapter class AdapterManager cannot give. index ends at the
        // started placement, or at size when none is left.
        while (++index < size) {
            PlacementInfo info = placements.get(index);
            MediationRewardedVideoAdAdapter next = AdapterManager.loadRewardedVideoAdapter(info.getClassName());
            if (next != null) {
                start(next, info.getThirdPlacementId(), info.getAdSource());
                handler.post(new LoadRewardedVideoAdTask(this, next, info, new RewardedVideoCallback(this, next, info)));
                return;
            }
        }
        // The default adapter is looked up only when index equals size, so it gets one try per
        // load. After it fails, the next call enters with index at size + 1, the condition is
        // false and the load ends.
        if (index == size && (defaultAdapter = MobileAdsManager.getDefaultAdapter()) != null) {
            start(defaultAdapter, placementId, AdState.DEFAULT_SOURCE);
            handler.post(new RetryLoadTask(this));
            return;
        }
        state = AdState.FAILED;
        errorMessage.logError();
        // The code is NO_FILL when the placements ran out with no default adapter. Otherwise it is
        // the code of the default adapter's failure. Example: two placements and a default adapter
        // failing with code 3 leave index at 3 against size 2, so 3 is sent.
        post(new RewardedVideoLoadFailedTask(this, index == size ? AdState.NO_FILL : errorCode));
    }

    /** Makes the adapter the current attempt, and gives it up once its timeout is up. */
    private void start(final MediationRewardedVideoAdAdapter next, String unit, final int adSource) {
        state = AdState.LOADING;
        adapter = next;
        adUnit = unit;
        // Zero or less leaves the attempt with no time limit.
        int timeout = AdState.timeout(config, adSource);
        if (timeout > 0) {
            handler.postDelayed(() -> {
                // A timer for an attempt that has ended does nothing. Once that attempt loaded,
                // state is LOADED; once it failed or a later attempt began, adapter points
                // elsewhere.
                if (next == adapter && state == AdState.LOADING) {
                    handler.post(new DestroyAdapterTask(next));
                    // The timed-out adapter is destroyed on the handler, and onFailed then moves
                    // the walk on as if it had failed.
                    onFailed(next, adSource, AdState.NO_FILL, "timeout");
                }
            }, timeout);
        }
    }

    private void onLoaded(MediationRewardedVideoAdAdapter loaded, int adSource) {
        // A load that arrives after this attempt timed out or was replaced is dropped.
        if (loaded == adapter && state == AdState.LOADING) {
            HttpReporter.reportSessionEvent(context, requestId, 1, 2, placementId, adSource, -1, "", 3);
            HttpReporter.reportFilled(config, context, placementId, requestId);
            state = AdState.LOADED;
            notifyLoaded();
        }
    }

    private void onFailed(MediationRewardedVideoAdAdapter failed, int adSource, int errorCode, String message) {
        // Drops repeat failures. A late one from an adapter whose timeout already advanced the
        // walk would otherwise skip a placement.
        if (failed == adapter && state == AdState.LOADING) {
            HttpReporter.reportSessionEvent(context, requestId, 2, 2, placementId, adSource, -1, "", 3);
            errorMessage.addDetail(new ErrorMessage.ErrorDetail(adSource, errorCode, message));
            notifyFailed(errorCode);
        }
    }

    boolean isLoaded() {
        // The state alone is not enough: the adapter's own isVideoAdLoaded must agree too.
        return state == AdState.LOADED && adapter.isVideoAdLoaded();
    }

    void show() {
        if (isLoaded()) {
            // Shows under adUnit, the unit stored when the winning attempt started.
            adapter.showVideoAd(adUnit);
        }
    }

    void pause() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    void resume() {
        if (adapter != null) {
            adapter.onResume();
        }
    }

    void destroy() {
        if (adapter != null) {
            // The adapter is destroyed on the controller's thread. quitSafely still runs that
            // already-due task but drops timeouts scheduled for later.
            handler.post(new DestroyAdapterTask(adapter));
        }
        listener = null;
        handler.getLooper().quitSafely();
    }

    RewardedVideoAdListener getListener() {
        return listener;
    }

    void setListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Runs an app-listener task on the main thread, if the app set a listener. */
    private void post(Runnable task) {
        // Without a listener, the event is dropped rather than queued, so a listener set later
        // does not receive it.
        if (listener != null) {
            MobileAdsManager.getInstance().mainHandler.post(task);
        }
    }

    void notifyLoaded() {
        post(new AdLoadedNotifyTask(this));
    }

    void notifyOpened() {
        post(new AdOpenedNotifyTask(this));
    }

    void notifyStarted() {
        post(new AdStartedNotifyTask(this));
    }

    void notifyEnded() {
        post(new RewardedVideoEndedTask(this));
    }

    void notifyClosed() {
        post(new RewardedVideoClosedTask(this));
    }

    void notifyLeftApplication() {
        post(new RewardedVideoLeftApplicationTask(this));
    }

    /** A failed attempt: the walk goes on with the next source. */
    void notifyFailed(int errorCode) {
        loadNext(errorCode);
    }

    static void grantReward(RewardedVideoController controller, RewardItem item) {
        controller.post(new RewardGrantTask(controller, item));
    }

    // Events of an attempt's adapter; those of an adapter the load has left are dropped.

    static void dispatchClick(RewardedVideoController controller, MediationRewardedVideoAdAdapter from) {
        if (from == controller.adapter) {
            controller.notifyOpened();
        }
    }

    static void dispatchClose(RewardedVideoController controller, MediationRewardedVideoAdAdapter from) {
        if (from == controller.adapter) {
            controller.notifyClosed();
        }
    }

    static void dispatchEnd(RewardedVideoController controller, MediationRewardedVideoAdAdapter from) {
        if (from == controller.adapter) {
            controller.notifyEnded();
        }
    }

    static void dispatchLeftApplication(RewardedVideoController controller, MediationRewardedVideoAdAdapter from) {
        if (from == controller.adapter) {
            controller.notifyLeftApplication();
        }
    }

    static void dispatchOpen(RewardedVideoController controller, MediationRewardedVideoAdAdapter from) {
        if (from == controller.adapter) {
            controller.notifyOpened();
        }
    }

    static void dispatchStart(RewardedVideoController controller, MediationRewardedVideoAdAdapter from) {
        if (from == controller.adapter) {
            controller.notifyStarted();
        }
    }

    static void grantRewardFromAdapter(RewardedVideoController controller, MediationRewardedVideoAdAdapter from,
                                       RewardItem item) {
        if (from == controller.adapter) {
            grantReward(controller, item);
        }
    }

    /**
     * Listener of one placement attempt; every event goes to the controller's thread.
     */
    static final class RewardedVideoCallback implements MediationRewardedVideoAdListener {
        final RewardedVideoController controller;
        /**
         * The attempt's own adapter and placement. Callbacks use these rather than from, so checks
         * compare the adapter the attempt started and reports carry that placement's ad source.
         */
        final MediationRewardedVideoAdAdapter adapter;
        private final PlacementInfo info;

        RewardedVideoCallback(RewardedVideoController controller, MediationRewardedVideoAdAdapter adapter,
                              PlacementInfo info) {
            this.controller = controller;
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onAdLoaded(MediationRewardedVideoAdAdapter from) {
            // Moves the result onto the controller thread, where onLoaded compares it with the
            // current attempt.
            controller.handler.post(() -> controller.onLoaded(adapter, info.getAdSource()));
        }

        @Override
        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter from, int errorCode, String errorMessage) {
            controller.handler.post(() -> controller.onFailed(adapter, info.getAdSource(), errorCode, errorMessage));
        }

        @Override
        public void onAdOpened(MediationRewardedVideoAdAdapter from) {
            controller.handler.post(new OpenDispatchTask(this));
        }

        @Override
        public void onAdClicked(MediationRewardedVideoAdAdapter from) {
            // Click and video-start reports are sent from the adapter's calling thread, before the
            // hand-off, and without the current-attempt check.
            HttpReporter.reportClickEvent(controller.context, controller.requestId, controller.placementId, info.getAdSource(), -1, "", 3);
            controller.handler.post(new ClickDispatchTask(this));
        }

        @Override
        public void onAdLeftApplication(MediationRewardedVideoAdAdapter from) {
            controller.handler.post(new LeftApplicationDispatchTask(this));
        }

        @Override
        public void onRewarded(MediationRewardedVideoAdAdapter from, RewardItem rewardItem) {
            controller.handler.post(new RewardDispatchTask(this, rewardItem));
        }

        @Override
        public void onAdClosed(MediationRewardedVideoAdAdapter from) {
            controller.handler.post(new CloseDispatchTask(this));
        }

        @Override
        public void onVideoStarted(MediationRewardedVideoAdAdapter from) {
            HttpReporter.reportLoadEvent(controller.context, controller.requestId, -1, controller.placementId, info.getAdSource(), -1, "", 3);
            controller.handler.post(new StartDispatchTask(this));
        }

        @Override
        public void onVideoEnded(MediationRewardedVideoAdAdapter from) {
            HttpReporter.reportErrorEvent(controller.context, controller.requestId, controller.placementId, info.getAdSource(), -1, "");
            controller.handler.post(new EndDispatchTask(this));
        }
    }
}
