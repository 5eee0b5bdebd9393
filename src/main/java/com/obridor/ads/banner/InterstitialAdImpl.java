package com.obridor.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obridor.ads.AdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.mediation.MediationInterstitialAdapter;
import com.obridor.ads.mediation.MediationInterstitialListener;
import com.obridor.ads.stat.HttpReporter;

import java.util.List;
import java.util.UUID;

/**
 * Interstitial ad of one placement: loadAd tries the config's placements for it in order, each
 * within its timeout, then the default adapter; the listener hears of it on the main thread.
 */
public final class InterstitialAdImpl {

    Context context;
    String requestId;
    String placement;
    volatile AdState state = AdState.IDLE;
    SdkConfig config;
    AdRequest extras;
    /** The default adapter, once the placements are used up. */
    MediationInterstitialAdapter adapter;
    /** Adapter of the current attempt. */
    volatile MediationInterstitialAdapter startAdapter;
    ErrorMessage errorMessage;
    AdListener listener;
    private final Handler handler;
    private List<PlacementInfo> placements;
    private int source;
    private int index;
    private String adUnit;

    public InterstitialAdImpl(Context context, String placement) {
        this.context = context;
        this.placement = placement;
        this.errorMessage = new ErrorMessage(placement);
        HandlerThread thread = new HandlerThread("InterstitialAdImpl");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a load unless one is running.
     */
    public void loadAd(AdRequest request) {
        extras = request;
        MobileAdsManager.getInstance().postWhenReady(handler, () -> {
            if (state != AdState.LOADING) {
                startLoad();
            }
        });
    }

    public boolean isLoaded() {
        return state == AdState.LOADED;
    }

    public void show() {
        if (isLoaded()) {
            startAdapter.showInterstitialAd(adUnit);
        }
    }

    public void destroy() {
        if (startAdapter != null) {
            handler.post(new AdapterDestroyTask(startAdapter));
        }
        listener = null;
        handler.getLooper().quitSafely();
    }

    private void startLoad() {
        state = AdState.LOADING;
        errorMessage.clear();
        requestId = UUID.randomUUID().toString();
        config = DataEngine.getInstance(context).getConfig();
        placements = config == null ? null : config.getPlacements(placement);
        HttpReporter.reportRequest(config, context, placement, requestId);
        index = -1;
        loadNext(AdState.NO_FILL);
    }

    private void loadNext(int errorCode) {
        int size = placements == null ? 0 : placements.size();
        while (++index < size) {
            PlacementInfo info = placements.get(index);
            MediationInterstitialAdapter next = AdapterManager.loadInterstitialAdapter(info.getClassName());
            if (next != null) {
                Callback callback = start(next, info.getThirdPlacementId(), info.getAdSource());
                handler.post(new InterstitialLoadTask(this, next, info, callback));
                return;
            }
        }
        if (index == size) {
            // placements used up: StateCheckTask goes on to the default adapter
            state = AdState.FAILED;
            handler.post(new StateCheckTask(this));
            return;
        }
        fail(errorCode);
    }

    /** Makes the adapter the current attempt, and checks on it once its timeout is up. */
    private Callback start(MediationInterstitialAdapter next, String unit, int adSource) {
        state = AdState.LOADING;
        startAdapter = next;
        adUnit = unit;
        source = adSource;
        Callback callback = new Callback(this, next);
        int timeout = AdState.timeout(config, adSource);
        if (timeout > 0) {
            handler.postDelayed(new RunStateCheckTask(callback), timeout);
        }
        return callback;
    }

    private void fail(int errorCode) {
        state = AdState.FAILED;
        post(new AdLoadFailedNotifier(this, errorCode));
    }

    /**
     * Loads the default adapter with the SDK's own placement id.
     */
    void retryLoad() {
        DefaultAdapter fallback = MobileAdsManager.getDefaultAdapter();
        if (fallback == null) {
            fail(AdState.NO_FILL);
            return;
        }
        adapter = fallback;
        start(fallback, placement, AdState.DEFAULT_SOURCE);
        handler.post(new InterstitialReloadTask(this));
    }

    private void post(Runnable task) {
        if (listener != null) {
            MobileAdsManager.getInstance().mainHandler.post(task);
        }
    }

    void notifyClicked() {
        post(new AdClickedNotifier(this));
    }

    void notifyClosed() {
        post(new AdClosedNotifier(this));
    }

    void notifyLeftApplication() {
        post(new AdLeftApplicationNotifier(this));
    }

    void notifyLoaded() {
        post(new AdLoadedNotifier(this));
    }

    void notifyOpened() {
        post(new AdOpenedNotifier(this));
    }

    void notifyShown() {
        post(new AdImpressionNotifier(this));
    }

    /** A failed attempt: the walk goes on with the next source. */
    void notifyFailed(int errorCode) {
        loadNext(errorCode);
    }

    // Steps of a placement attempt, run on the ad's thread; those of an adapter the load has left
    // are dropped.

    /** The attempt loaded. */
    static void runLoad(InterstitialAdImpl ad, MediationInterstitialAdapter from) {
        if (from == ad.startAdapter && ad.state == AdState.LOADING) {
            HttpReporter.reportSessionEvent(ad.context, ad.requestId, 1, 2, ad.placement, ad.source, -1, "", 2);
            HttpReporter.reportFilled(ad.config, ad.context, ad.placement, ad.requestId);
            ad.state = AdState.LOADED;
            ad.notifyLoaded();
        }
    }

    /** The attempt was shown. */
    static void runNotify(InterstitialAdImpl ad, MediationInterstitialAdapter from) {
        if (from == ad.startAdapter) {
            HttpReporter.reportLoadEvent(ad.context, ad.requestId, -1, ad.placement, ad.source, -1, "", 2);
            ad.notifyShown();
        }
    }

    /** The attempt failed: load the next source. */
    static void runReload(InterstitialAdImpl ad, MediationInterstitialAdapter from) {
        if (from == ad.startAdapter && ad.state == AdState.LOADING) {
            HttpReporter.reportSessionEvent(ad.context, ad.requestId, 2, 2, ad.placement, ad.source, -1, "", 2);
            ad.notifyFailed(AdState.NO_FILL);
        }
    }

    /** The attempt's timeout: still loading means it is given up. */
    static void runStateCheck(InterstitialAdImpl ad, MediationInterstitialAdapter from) {
        if (from == ad.startAdapter && ad.state == AdState.LOADING) {
            ad.errorMessage.addDetail(new ErrorMessage.ErrorDetail(ad.source, AdState.NO_FILL, "timeout"));
            runDestroy(ad, from);
            ad.notifyFailed(AdState.NO_FILL);
        }
    }

    static void runDestroy(InterstitialAdImpl ad, MediationInterstitialAdapter from) {
        ad.handler.post(new AdapterDestroyTask(from));
    }

    /**
     * Listener of one placement attempt.
     */
    static final class Callback implements MediationInterstitialListener {
        final InterstitialAdImpl outer;
        final MediationInterstitialAdapter adapter;

        Callback(InterstitialAdImpl outer, MediationInterstitialAdapter adapter) {
            this.outer = outer;
            this.adapter = adapter;
        }

        @Override
        public void onAdLoaded(MediationInterstitialAdapter from) {
            // a load that came after its timeout is not shown: its adapter is destroyed
            outer.handler.post(adapter == outer.startAdapter ? new RunLoadTask(this) : new RunDestroyTask(this));
        }

        @Override
        public void onAdFailedToLoad(MediationInterstitialAdapter from, int errorCode, String errorMessage) {
            if (adapter == outer.startAdapter) {
                outer.errorMessage.addDetail(new ErrorMessage.ErrorDetail(outer.source, errorCode, errorMessage));
            }
            outer.handler.post(new RunReloadTask(this));
        }

        @Override
        public void onAdOpened(MediationInterstitialAdapter from) {
            outer.notifyOpened();
        }

        @Override
        public void onAdClosed(MediationInterstitialAdapter from) {
            // through the ad's thread, as the impression is: the app hears of the close last
            outer.handler.post(outer::notifyClosed);
        }

        @Override
        public void onAdLeftApplication(MediationInterstitialAdapter from) {
            outer.notifyLeftApplication();
        }

        @Override
        public void onAdClicked(MediationInterstitialAdapter from) {
            HttpReporter.reportClickEvent(outer.context, outer.requestId, outer.placement, outer.source, -1, "", 2);
            outer.notifyClicked();
        }

        @Override
        public void onAdShow(MediationInterstitialAdapter from) {
            outer.handler.post(new RunNotifyTask(this));
        }
    }
}
