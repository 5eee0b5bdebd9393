/*
 * Loads each ad format through the two mediation adapters named by the server's config and records
 * the listener callbacks in calls to check their order. FacebookAdapter's placement is tried
 * first. After seedFacebookFailing reseeds the config, ZzAdapter's placement is used. Before each
 * test, initialize resets the adapters' static initialised flags by reflection, so every test
 * starts them again rather than reusing a start from an earlier test. The native test reads its
 * assets from last, which holds the first argument of the latest proxied callback.
 */
package com.obridor.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnevio.ads.mediation.facebook.FacebookAdapter;
import com.obridor.ads.AdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.MobileAds;
import com.obridor.ads.NativeAd;
import com.obridor.ads.RewardedVideoAd;
import com.obridor.ads.adapter.ZzAdapter;
import com.obridor.ads.mediation.NativeAdWrapper;
import com.obridor.ads.reward.RewardedVideoAdListener;
import com.telvaria.sdk.VideoActivity;
import com.telvaria.sdk.ZzVideoAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each format through the adapters the stand-in server's config names: Facebook's placement
 * first, then, with Facebook's units emptied, its failure falling through to ZzAdapter's
 * placement (Etap network; rewarded plays in VideoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersJobsTest extends SdkTestBase {

    /**
     * Copy-on-write, because callbacks may be added from other threads while the test thread reads
     * the list inside await.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;
    private FrameLayout container;
    /**
     * Set only by recorder: it holds the first argument of the most recent callback, or null if
     * that call had no arguments.
     */
    private Object last;

    @Before
    public void initialize() throws Exception {
        // Each entry names a static field by its full path. The part before the last dot is the
        // class and the rest is the field, so ...ZzVideoAdsManager.inited splits into class
        // ZzVideoAdsManager and field inited.
        for (String flag : new String[]{"com.obridor.ads.adapter.ZzAdapter.initialized",
                "com.calnevio.ads.mediation.facebook.FacebookAdapter.initialed", "com.telvaria.sdk.ZzVideoAdsManager.inited"}) {
            Field f = Class.forName(flag.substring(0, flag.lastIndexOf('.'))).getDeclaredField(flag.substring(flag.lastIndexOf('.') + 1));
            f.setAccessible(true);
            // The target is null because the fields are static; writing false lets the next
            // initialisation run its setup again.
            f.set(null, false);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        MobileAds.initialize(activity, "APP_KEY");
        // The tests below assume this wait: the config must be loaded and both adapters must
        // report initialised before any ad is requested.
        await(() -> MobileAdsManager.getInstance().config != null && ZzAdapter.startAdapter("").isInitialized()
                && new FacebookAdapter().isInitialized());
    }

    /** The server's config with Facebook's units emptied, so that they fail. */
    private void seedFacebookFailing() throws Exception {
        // The regex blanks every YOUR_FACEBOOK_<LETTERS>_ID placeholder, so
        // YOUR_FACEBOOK_NATIVE_ID becomes an empty string, while ids such as YOUR_ZZ_NATIVE_ID
        // stay unchanged.
        seed(answer(0, new String(Files.readAllBytes(Paths.get("stubs/adserver/ad-config.json")))
                .replaceAll("YOUR_FACEBOOK_[A-Z]+_ID", "")));
        // Cleared after reseeding, so the next run's assertions see only that run's callbacks.
        calls.clear();
    }

    @Test
    public void initializeStartsBothAdaptersAndTheVideoSdkWithItsAppKey() throws Exception {
        assertTrue(ZzAdapter.startAdapter("").isInitialized() && new FacebookAdapter().isInitialized());
        // Polled rather than read once, since the key may be stored after initialisation returns.
        await(() -> "YOUR_ZZ_APP_KEY".equals(app.getSharedPreferences("telvaria_sdk_settings", Context.MODE_PRIVATE)
                .getString("key_settings_app_key", null)));
    }

    @Test
    public void bannerViewIsDeliveredThroughEachAdapter() throws Exception {
        BannerAdManager banner = new BannerAdManager(activity, "YOUR_BANNER_PLACEMENT_ID", container);
        banner.setAdListener(adListener());
        banner.loadAd(new AdRequest());
        // the shown view may count its impression before the app hears it loaded
        await(() -> calls.contains("loaded") && calls.contains("impression"));
        // The first load fills through FacebookAdapter, whose banner becomes the container's first
        // child.
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);

        seedFacebookFailing();
        banner.loadAd(new AdRequest());
        await(() -> calls.contains("loaded") && calls.contains("impression"));
        // The fallback fill is a TextView whose text carries ZzAdapter's banner unit id.
        assertEquals("Etap ad YOUR_ZZ_BANNER_ID", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        await(() -> calls.contains("clicked"));
        // The list holds only the three fallback events, because seedFacebookFailing cleared it;
        // any "failed" entry would break this equality.
        assertEquals(Arrays.asList("loaded", "impression", "clicked"), calls);
        banner.destroy();
    }

    @Test
    public void interstitialIsLoadedShownAndClosedThroughEachAdapter() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl(activity, "YOUR_PLACEMENT_ID");
        ad.setAdListener(adListener());
        // Run 0 uses FacebookAdapter, and the reseed at its end makes run 1 use ZzAdapter. The
        // reseed after run 1 only clears calls before destroy.
        for (int run = 0; run < 2; run++) {
            ad.loadAd(new AdRequest());
            await(() -> calls.contains("loaded"));
            ad.show();
            // the impression reaches the app through the ad's thread, the close directly
            await(() -> calls.contains("closed") && calls.contains("impression"));
            // Exactly loaded, impression and closed, so a duplicate or failure callback would fail
            // here.
            assertEquals(3, calls.size());
            seedFacebookFailing();
        }
        ad.destroy();
    }

    @Test
    public void nativeAssetsAreReadAndItsViewRegisteredThroughEachAdapter() throws Exception {
        NativeAdImpl ad = new NativeAdImpl(activity, "YOUR_NATIVE_PLACEMENT_ID");
        ad.setAdListener(recorder(NativeAd.NativeAdListener.class));
        // Each title is the one expected from the adapter that fills that run: FacebookAdapter
        // first, then ZzAdapter after the reseed.
        for (String title : new String[]{"Audience Network ad YOUR_FACEBOOK_NATIVE_ID", "Etap ad YOUR_ZZ_NATIVE_ID"}) {
            ad.loadAd(new AdRequest());
            await(() -> calls.contains("onAdLoaded"));
            // last is the NativeAd passed to onAdLoaded, the most recent recorded call at this
            // point.
            NativeAdWrapper assets = ((NativeAd) last).getNativeAdWrapper();
            assertEquals(title, assets.getAdTitle());
            assertEquals(1200, assets.getCoverImage().getWidth());
            assertTrue(assets.getAdIcon().getUrl().startsWith("https://"));
            View view = new View(activity);
            container.addView(view);
            // The view is attached to the container before it is registered, so it is part of the
            // window when clicked.
            assets.registerViewForInteraction(view);
            view.performClick();
            await(() -> calls.contains("onAdShown"));
            // The click is recorded before onAdShown, so the shown callback comes after the view
            // has interacted.
            assertEquals(Arrays.asList("onAdLoaded", "onAdClicked", "onAdShown"), calls);
            seedFacebookFailing();
        }
        ad.destroy();
    }

    @Test
    public void rewardedIsShownAndRewardedThroughEachAdapterTheVideoPlayingInVideoActivity() throws Exception {
        RewardedVideoAd ad = MobileAdsManager.getInstance().getRewardedVideoAd(app, "YOUR_REWARDED_PLACEMENT_ID");
        ad.setRewardedVideoAdListener(recorder(RewardedVideoAdListener.class));
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("onRewardedVideoAdLoaded"));
        ad.show();
        await(() -> calls.contains("onRewardedVideoAdClosed"));
        // Order for FacebookAdapter's rewarded ad: opened before started, and the reward before
        // close.
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted",
                "onRewardedVideoEnded", "onRewarded", "onRewardedVideoAdClosed"), calls);

        seedFacebookFailing();
        ad.loadAd(new AdRequest());
        await(() -> calls.contains("onRewardedVideoAdLoaded"));
        assertTrue(ad.isLoaded());
        ad.show();
        // Every media source now reports a 2000 ms duration with no preparation delay, so idling 3
        // seconds below carries playback past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Robolectric records the intent that show() starts without launching it, so VideoActivity
        // is built from that next started intent.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> calls.contains("onRewarded"));
        // Buttons are found by their text. Clicking Close must finish the activity.
        click(player.get(), "Open");
        click(player.get(), "Close");
        assertTrue(player.get().isFinishing());
        // Finishing does not run the lifecycle by itself; the controller drives pause, stop and
        // destroy, after which the close callback is awaited.
        player.pause().stop().destroy();
        await(() -> calls.contains("onRewardedVideoAdClosed"));
        // Through ZzAdapter the order differs: the reward comes before the video ends, and opened
        // only after the click on Open.
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoStarted", "onRewarded",
                "onRewardedVideoEnded", "onRewardedVideoAdOpened", "onRewardedVideoAdClosed"), calls);
        assertFalse(ad.isLoaded());
        // the cached video ad stays usable for the next load
        ad.loadAd(new AdRequest());
        // A second onRewardedVideoAdLoaded means lastIndexOf is greater than 0, since the first
        // one sits at index 0.
        await(() -> calls.lastIndexOf("onRewardedVideoAdLoaded") > 0);
        assertTrue(ZzVideoAdsManager.getInstance(app, "YOUR_ZZ_REWARDED_ID").isAdPlayable());
        ad.destroy(app);
    }

    /**
     * Clicks the first view with matching text; found.get(0) throws IndexOutOfBoundsException if
     * there is none.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Records every callback's method name and keeps its first argument in last. The handler
     * returns null for every method.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            last = args == null ? null : args[0];
            return null;
        }));
    }

    /**
     * Maps each AdListener callback to a short name, so the assertions can compare plain lists.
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

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }

            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }

            @Override
            public void onAdImpression() {
                calls.add("impression");
            }
        };
    }
}
