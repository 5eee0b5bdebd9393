package com.obridor.ads.banner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.obridor.ads.AdRequest;
import com.obridor.ads.AdSize;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.IAdapterListener;
import com.obridor.ads.config.DataEngine;
import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.mediation.MediationBannerListener;
import com.obridor.ads.mediation.MediationInterstitialListener;
import com.obridor.ads.mediation.MediationNativeAdListener;
import com.obridor.ads.mediation.NativeAdWrapper;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.obridor.ads.strategy.StrategyUpdater;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/**
 * The SDK reaches the stand-in server as its HTTP and HTTPS proxy; each test starts with fresh SDK singletons.
 */
abstract class SdkTestBase {

    final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        String port = String.valueOf(StandInAdServer.start());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @Before
    public void resetSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{DataEngine.class, StrategyUpdater.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        TestAdapter.events.clear();
        // as in a new process: the SDK takes its config, and initialises the adapters, once
        MobileAdsManager manager = MobileAdsManager.getInstance();
        manager.configListener = new ConfigCallback(manager);
        manager.waitingLoads = null;
        // the default adapter starts uninitialised: it refuses loads
        java.lang.reflect.Field f = Class.forName("com.obridor.ads.adapter.ZzAdapter").getDeclaredField("initialized");
        f.setAccessible(true);
        f.set(null, false);
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; the clock that delayed
     * tasks (timeouts) go by moves on with the wait.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        assertTrue("timed out " + TestAdapter.events, condition.getAsBoolean());
    }

    /** A config answer as the server sends it, with the given body. */
    static String answer(int z, String body) {
        return "{\"res_status\":{\"resp_code\":200,\"req_id\":\"R1\",\"z\":" + z + "},\"body\":"
                + org.json.JSONObject.quote(body) + "}";
    }

    /** Body whose placement group P holds one placement per unit, each loaded by TestAdapter. */
    static String body(String... units) {
        StringBuilder placements = new StringBuilder();
        for (String unit : units) {
            placements.append(placements.length() == 0 ? "" : ",").append("{\"ad_source\":2,\"third_placement_id\":\"")
                    .append(unit).append("\",\"class_name\":\"").append(unit.equals("missing") ? "com.example.Missing"
                            : TestAdapter.class.getName()).append("\"}");
        }
        return "{\"info\":{\"req_timeout\":300},\"datas\":[{\"bat_placement_id\":\"P\",\"placements\":[" + placements
                + "]}],\"appkeys\":[{\"third_appkey\":\"K\",\"class_name\":\"" + TestAdapter.class.getName()
                + "\"},{\"class_name\":\"com.example.Missing\"}]}";
    }

    void seed(String answer) {
        SdkConfig config = new SdkConfig();
        config.parse(answer);
        DataEngine.getInstance(app).onConfig(config);
    }

    /**
     * Adapter whose loads act on the unit id: "fill" loads, "fail" fails, anything else never
     * answers. Calls are logged in events.
     */
    public static final class TestAdapter extends DefaultAdapter {
        static final List<String> events = new CopyOnWriteArrayList<>();

        public TestAdapter() {
            super("test");
        }

        public static TestAdapter startAdapter(String name) {
            return new TestAdapter();
        }

        private boolean answer(String unit) {
            events.add("load:" + unit);
            return unit.equals("fill") || unit.equals("fail");
        }

        @Override
        public void initialize(Context context, String appKey, IAdapterListener listener) {
            events.add("init:" + appKey + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public boolean isInitialized() {
            return true;
        }

        @Override
        public void loadBannerAd(Context context, String unit, MediationBannerListener l, AdRequest r, AdSize s) {
            if (answer(unit)) {
                if (unit.equals("fill")) l.onAdLoaded(this); else l.onAdFailedToLoad(this, 7, unit);
            }
        }

        @Override
        public View getView(String unit) {
            return new View(RuntimeEnvironment.getApplication());
        }

        @Override
        public void loadInterstitialAd(Context context, String unit, MediationInterstitialListener l, AdRequest r) {
            if (answer(unit)) {
                if (unit.equals("fill")) l.onAdLoaded(this); else l.onAdFailedToLoad(this, 7, unit);
            }
        }

        @Override
        public void showInterstitialAd(String unit) {
            events.add("show:" + unit);
        }

        @Override
        public void loadVideoAd(Context context, String unit, AdRequest r, MediationRewardedVideoAdListener l) {
            if (answer(unit)) {
                if (unit.equals("fill")) l.onAdLoaded(this); else l.onAdFailedToLoad(this, 7, unit);
            }
        }

        @Override
        public boolean isVideoAdLoaded() {
            return true;
        }

        @Override
        public void showVideoAd(String unit) {
            events.add("show:" + unit);
        }

        @Override
        public void loadNativeAd(Context context, String unit, MediationNativeAdListener l, AdRequest r) {
            if (answer(unit)) {
                if (unit.equals("fill")) l.onAdLoaded(this); else l.onAdFailedToLoad(this, 7, unit);
            }
        }

        @Override
        public NativeAdWrapper getNativeAdWrapper() {
            return null;
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }
}
