/*
 * Checks the SDK's request and mediation flow against StandInAdServer. One test launches ATop and
 * follows the config fetch, its storage and the stat requests that follow. The other tests seed
 * configs whose placements go through TestAdapter and check that every format tries them in order.
 * FILLS and FAILS fix the two outcomes each format must reach. The records and record helpers
 * filter StandInAdServer.requests() to find the calls the SDK made.
 */
package com.obridor.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.obridor.ads.AdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.NativeAd;
import com.obridor.ads.RewardedVideoAd;
import com.obridor.ads.common.request.PrefsStore;
import com.obridor.ads.common.request.RequestBuilder;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.reward.RewardedVideoAdListener;
import com.mibenex.magic.photo.for_.editor.qich.cc.ATop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.StandInAdServer;

/**
 * The SDK's jobs as the app runs them: initialise against the stand-in server, and load each ad
 * format through the placements of the config.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends SdkTestBase {

    /** Placements that fail or time out before one fills, then none that fills. */
    private static final String FILLS = answer(0, body("missing", "fail", "silent", "fill"));
    /**
     * With no filling placement left, each format must end in its load-failure callback.
     */
    private static final String FAILS = answer(0, body("missing", "fail"));

    /**
     * Copy-on-write, because callbacks may arrive on other threads while await reads the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** A first launch: the launcher initialises the SDK and at once asks for its interstitial. */
    @Test
    public void initializeFetchesStoresAndUsesTheConfig() throws Exception {
        // Counted before launch, so the wait below needs a new matching record rather than one
        // left by an earlier test.
        int shown = records("/commonstat", "3|||-1|YOUR_PLACEMENT_ID|").size();
        Activity activity = Robolectric.buildActivity(ATop.class).setup().get();
        // the config is fetched, parsed and stored, and the SDK (which initialises adapters from it) has it
        PrefsStore prefs = RequestBuilder.getStorage(app);
        // All three conditions must hold: the stored config text, a non-empty sdk_tc_time, and the
        // config held by MobileAdsManager.
        await(() -> prefs.getString("sdk_configinfo_key", "").contains("YOUR_REWARDED_PLACEMENT_ID")
                && !prefs.getString("sdk_tc_time", "").isEmpty() && MobileAdsManager.getInstance().config != null);
        StandInAdServer.Record fetch = record("/api/v1", "");
        assertEquals("mediation.adsdk.example", fetch.host);
        assertTrue(fetch.secure);
        // The fetch body is JSON, and its phead.pk field must equal the app's package name.
        assertEquals(app.getPackageName(), new JSONObject(fetch.payload).getJSONObject("phead").getString("pk"));
        // The config gives the rewarded id two placements.
        assertEquals(2, MobileAdsManager.getInstance().config.getPlacements("YOUR_REWARDED_PLACEMENT_ID").size());
        assertTrue(MobileAdsManager.getInstance().isInitialized());
        // the app-start interstitial waited for the adapters, then filled and was shown
        await(() -> records("/commonstat", "3|||-1|YOUR_PLACEMENT_ID|").size() > shown);

        // a load reports its request to the config's stats url
        RewardedVideoAd ad = MobileAdsManager.getInstance().getRewardedVideoAd(activity, "YOUR_REWARDED_PLACEMENT_ID");
        ad.loadAd(new AdRequest());
        // The stats request carries the placement id in its placementid parameter.
        await(() -> record("/stat/v1/req/", "placementid=YOUR_REWARDED_PLACEMENT_ID") != null);
        ad.destroy(activity);
    }

    @Test
    public void rewardedVideoWalksToTheFillingPlacementOrFails() throws Exception {
        seed(FILLS);
        // P is the placement id used by the FILLS and FAILS configs.
        RewardedVideoAd ad = MobileAdsManager.getInstance().getRewardedVideoAd(app, "P");
        ad.setRewardedVideoAdListener(recorder(RewardedVideoAdListener.class));
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("onRewardedVideoAdLoaded"));
        assertWalkedToFill();
        assertTrue(ad.isLoaded());
        ad.show();
        // show() reaches the adapter that filled, not one of the earlier ones.
        assertTrue(TestAdapter.events.contains("show:fill"));
        // the failed attempt's session stat and the fill reached the server
        await(() -> record("/commonstat", "|2|2|2||P|2|-1|") != null && record("/stat/v1/filled/", "placementid=P") != null);
        // device ids go over HTTPS only
        assertTrue(record("/commonstat", "|2|2|2||P|2|-1|").secure && record("/stat/v1/filled/", "placementid=P").secure);

        // The same ad object loads again. calls is not cleared, so the wait looks only for the
        // failure name.
        seed(FAILS);
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("onRewardedVideoAdFailedToLoad"));
        ad.destroy(app);
    }

    @Test
    public void interstitialWalksToTheFillingPlacementOrFails() throws Exception {
        seed(FILLS);
        // The application context is used here, with no activity.
        InterstitialAdImpl ad = new InterstitialAdImpl(app, "P");
        ad.setAdListener(adListener());
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("loaded"));
        assertWalkedToFill();
        ad.show();
        assertTrue(TestAdapter.events.contains("show:fill"));

        seed(FAILS);
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("failed"));
        ad.destroy();
    }

    @Test
    public void nativeAdWalksToTheFillingPlacementOrFails() throws Exception {
        seed(FILLS);
        NativeAdImpl ad = new NativeAdImpl(app, "P");
        ad.setAdListener(recorder(NativeAd.NativeAdListener.class));
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("onAdLoaded"));
        assertWalkedToFill();

        seed(FAILS);
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("onAdFailedToLoad"));
        ad.destroy();
    }

    @Test
    public void bannerWalksToTheFillingPlacementShowsItOrFails() throws Exception {
        seed(FILLS);
        FrameLayout container = new FrameLayout(app);
        BannerAdManager banner = new BannerAdManager(app, "P", container);
        banner.setAdListener(adListener());
        banner.loadAd(new AdRequest());
        await(() -> calls.contains("loaded"));
        assertWalkedToFill();
        // The filled banner's view becomes the container's only child.
        assertEquals(1, container.getChildCount());

        seed(FAILS);
        banner.loadAd(new AdRequest());
        await(() -> calls.contains("failed"));
        banner.destroy();
    }

    /** Missing class skipped, the failure and the timeout (its adapter destroyed) passed over. */
    private void assertWalkedToFill() {
        // The single destroy falls between silent and fill, so only the timed-out adapter is
        // destroyed; the failing one is not.
        assertEquals(Arrays.asList("load:fail", "load:silent", "destroy", "load:fill"), TestAdapter.events);
    }

    /**
     * Returns the first matching record, or null, which the await conditions use as "not yet
     * seen".
     */
    private static StandInAdServer.Record record(String path, String part) {
        List<StandInAdServer.Record> found = records(path, part);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<StandInAdServer.Record> records(String path, String part) {
        List<StandInAdServer.Record> found = new ArrayList<>();
        for (StandInAdServer.Record r : StandInAdServer.requests()) {
            // The path must match as a suffix, and the part may appear anywhere in the record's
            // string form.
            if (r.path.endsWith(path) && r.toString().contains(part)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Unlike the recorder in AdaptersJobsTest, this one keeps only method names, not arguments.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /**
     * Only the load outcomes are recorded, which is all the walk tests check.
     */
    private AdListener adListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                calls.add("failed");
            }
        };
    }
}
