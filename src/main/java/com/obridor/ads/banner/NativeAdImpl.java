/*
 * Loads one native ad by trying an ordered list of mediation adapters from the config, then a
 * default adapter once the list is used up, and reports each request, fill and failure through
 * HttpReporter. Load steps, adapter callbacks and timeouts all run as tasks on this instance's own
 * HandlerThread, and results for the app are reposted to the main handler. The current attempt is
 * marked by startAdapter together with state. A load, failure or timeout counts only if its
 * adapter is still startAdapter and state is still LOADING. A load ends when an attempt loads
 * (LOADED) or no source is left (FAILED).
 */
package com.obridor.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obridor.ads.AdRequest;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.NativeAd;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.ErrorMessage;
import com.obridor.ads.config.PlacementInfo;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.mediation.MediationNativeAdAdapter;
import com.obridor.ads.mediation.MediationNativeAdListener;
import com.obridor.ads.stat.HttpReporter;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Native ad of one placement: loadAd tries the config's placements for it in order, each within
 * its timeout, then the default adapter; the listener gets the {@link NativeAd} on the main thread.
 */
public final class NativeAdImpl {

    Context context;
    String requestId;
    String placement;
    /**
     * LOADING from startLoad until an attempt loads (LOADED) or every source fails (FAILED). Both
     * the timeout and result checks read it.
     */
    volatile AdState state = AdState.IDLE;
    SdkConfig config;
    AdRequest extras;
    /** The default adapter, once the placements are used up. */
    DefaultAdapter adapter;
    String adapterName;
    /** Adapter of the current attempt. */
    volatile MediationNativeAdAdapter startAdapter;
    ErrorMessage errorMessage;
    NativeAd nativeAd;
    NativeAd.NativeAdListener listener;
    NativeAd.AdmobAdListener admobListener;
    private final Handler handler;
    private List<PlacementInfo> placements;
    /**
     * Ad source of the current attempt, sent with every report about it.
     */
    private int source;
    /**
     * Position in placements of the current attempt. It is -1 before the first attempt, size once
     * the list is used up, and size + 1 after the default adapter fails.
     */
    private int index;

    public NativeAdImpl(Context context, String placement) {
        this.context = context;
        this.placement = placement;
        this.errorMessage = new ErrorMessage(placement);
        // Each instance starts its own thread, and only destroy stops it.
        HandlerThread thread = new HandlerThread("NativeAdImpl");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public void setAdListener(NativeAd.NativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdmobAdListener(NativeAd.AdmobAdListener admobListener) {
        this.admobListener = admobListener;
    }

    /**
     * Starts a load unless one is running.
     */
    public void loadAd(AdRequest request) {
        extras = request;
        // The request is stored at once, but the load starts only when MobileAdsManager runs it on
        // this handler. The LOADING check there turns a second loadAd during a load into a no-op,
        // though its request still replaces extras.
        MobileAdsManager.getInstance().postWhenReady(handler, () -> {
            if (state != AdState.LOADING) {
                startLoad();
            }
        });
    }

    public void destroy() {
        if (startAdapter != null) {
            handler.post(new NativeAdDestroyTask(startAdapter));
        }
        listener = null;
        admobListener = null;
        // quitSafely still runs the destroy task posted above, since that task is already due, but
        // drops timeouts scheduled for later.
        handler.getLooper().quitSafely();
    }

    /** AdMob adapters hand their ads to the AdMob listener. */
    boolean isAdmob(String className) {
        // The match ignores case, so "com.example.AdMobNativeAdapter" counts as AdMob, and a null
        // name never does.
        return className != null && className.toLowerCase(Locale.US).contains("admob");
    }

    private void startLoad() {
        state = AdState.LOADING;
        errorMessage.clear();
        // Each load gets a fresh request id, carried by every report of that load, and a fresh
        // NativeAd.
        requestId = UUID.randomUUID().toString();
        nativeAd = new NativeAd();
        config = DataEngine.getInstance(context).getConfig();
        // A missing config and a placement with no entries both give size 0 in loadNext, so the
        // walk goes straight to the default adapter.
        placements = config == null ? null : config.getPlacements(placement);
        HttpReporter.reportRequest(config, context, placement, requestId);
        index = -1;
        loadNext(AdState.NO_FILL);
    }

    private void loadNext(int errorCode) {
        int size = placements == null ? 0 : placements.size();
        // Placements whose adapter class AdapterManager cannot give are skipped. Example: with
        // three placements where only the third resolves, index passes 0 and 1 and the third is
        // started at 2.
        while (++index < size) {
            PlacementInfo info = placements.get(index);
            MediationNativeAdAdapter next = AdapterManager.loadNativeAdAdapter(info.getClassName());
            if (next != null) {
                start(next, info.getClassName(), info.getAdSource());
                handler.post(new NativeLoadTask(this, next, info, new NativeAdControllerCallback(this, next)));
                return;
            }
        }
        if (index == size) {
            // placements used up: go on to the default adapter
            handler.post(new NativeStateCheckTask(this));
            return;
        }
        // Reached only when index is already past size. That happens when the default adapter's
        // attempt fails and notifyFailed calls back in: index goes from size to size + 1, so the
        // load fails with that attempt's error code.
        fail(errorCode);
    }

    /** Makes the adapter the current attempt, and gives it up once its timeout is up. */
    private void start(final MediationNativeAdAdapter next, String className, int adSource) {
        state = AdState.LOADING;
        startAdapter = next;
        adapterName = className;
        source = adSource;
        // The timeout comes from the config per ad source. Zero or less leaves the attempt with no
        // time limit.
        int timeout = AdState.timeout(config, adSource);
        if (timeout > 0) {
            handler.postDelayed(() -> {
                // A timer whose attempt has already ended does nothing. Example: with a 5000 ms
                // timeout, an adapter that loaded at 3000 ms has moved state to LOADED, and one
                // that failed has been replaced as startAdapter.
                if (next == startAdapter && state == AdState.LOADING) {
                    handler.post(new NativeAdDestroyTask(next));
                    onFailed(next, AdState.NO_FILL, "timeout");
                }
            }, timeout);
        }
    }

    private void fail(int errorCode) {
        state = AdState.FAILED;
        // State becomes FAILED even when no listener is set to hear about it.
        post(new NativeAdFailedTask(this, errorCode));
    }

    /**
     * Loads the default adapter with the SDK's own placement id.
     */
    void retryLoad() {
        DefaultAdapter fallback = MobileAdsManager.getDefaultAdapter();
        // With no default adapter, the load ends here with NO_FILL.
        if (fallback == null) {
            fail(AdState.NO_FILL);
            return;
        }
        adapter = fallback;
        start(fallback, fallback.getAdapterName(), AdState.DEFAULT_SOURCE);
        handler.post(new NativeReloadTask(this));
    }

    private void onFailed(MediationNativeAdAdapter failed, int errorCode, String message) {
        // Drops a repeat failure from an adapter whose timeout or earlier report already moved the
        // walk on. Without this check, the repeat would skip the next placement.
        if (failed == startAdapter && state == AdState.LOADING) {
            HttpReporter.reportSessionEvent(context, requestId, 2, 2, placement, source, -1, "", 4);
            errorMessage.addDetail(new ErrorMessage.ErrorDetail(source, errorCode, message));
            notifyFailed(errorCode);
        }
    }

    private void post(Runnable task) {
        if (listener != null) {
            MobileAdsManager.getInstance().mainHandler.post(task);
        }
    }

    void notifyClicked() {
        post(new NativeAdClickedTask(this));
    }

    void notifyShown() {
        post(new NativeAdShownTask(this));
    }

    /** A failed attempt: the walk goes on with the next source. */
    void notifyFailed(int errorCode) {
        loadNext(errorCode);
    }

    /** The default adapter loaded. */
    static void handleAdLoaded(NativeAdImpl ad, MediationNativeAdAdapter from) {
        // Unlike onAdapterCallback, it makes no state check and sends no fill report.
        notifyNativeLoaded(ad, from);
    }

    static void notifyNativeLoaded(NativeAdImpl ad, MediationNativeAdAdapter from) {
        ad.post(new NativeAdLoadedTask(ad, from));
    }

    static void notifyAdmobLoaded(NativeAdImpl ad, MediationNativeAdAdapter from) {
        if (ad.admobListener != null) {
            MobileAdsManager.getInstance().mainHandler.post(new AdmobAdLoadedTask(ad, from));
        }
    }

    /** A placement attempt loaded; one the load has left is dropped. */
    static void onAdapterCallback(NativeAdImpl ad, MediationNativeAdAdapter from) {
        // Setting LOADED here also keeps this attempt's pending timeout from firing.
        if (from == ad.startAdapter && ad.state == AdState.LOADING) {
            HttpReporter.reportSessionEvent(ad.context, ad.requestId, 1, 2, ad.placement, ad.source, -1, "", 4);
            HttpReporter.reportFilled(ad.config, ad.context, ad.placement, ad.requestId);
            ad.state = AdState.LOADED;
            // AdMob adapters report to admobListener and all others to listener, and each path
            // posts only if its own listener is set.
            if (ad.isAdmob(ad.adapterName)) {
                notifyAdmobLoaded(ad, from);
            } else {
                notifyNativeLoaded(ad, from);
            }
        }
    }

    /**
     * Listener of one placement attempt.
     */
    static final class NativeAdControllerCallback implements MediationNativeAdListener {
        final NativeAdImpl nativeAd;
        final MediationNativeAdAdapter adapter;

        NativeAdControllerCallback(NativeAdImpl nativeAd, MediationNativeAdAdapter adapter) {
            this.nativeAd = nativeAd;
            this.adapter = adapter;
        }

        @Override
        public void onAdLoaded(MediationNativeAdAdapter from) {
            nativeAd.handler.post(new ControllerCallbackTask(this));
        }

        @Override
        public void onAdFailedToLoad(MediationNativeAdAdapter from, int errorCode, String errorMessage) {
            // The failure is tied to the adapter this callback was built for, not to from, so
            // onFailed compares the attempt's own adapter.
            nativeAd.handler.post(() -> nativeAd.onFailed(adapter, errorCode, errorMessage));
        }

        @Override
        public void onAdClicked(MediationNativeAdAdapter from) {
            // Clicks and shows are reported and passed on with no state or adapter check.
            HttpReporter.reportClickEvent(nativeAd.context, nativeAd.requestId, nativeAd.placement, nativeAd.source, -1, "", 4);
            nativeAd.notifyClicked();
        }

        @Override
        public void onAdShown(MediationNativeAdAdapter from) {
            HttpReporter.reportLoadEvent(nativeAd.context, nativeAd.requestId, -1, nativeAd.placement, nativeAd.source, -1, "", 4);
            nativeAd.notifyShown();
        }
    }
}
