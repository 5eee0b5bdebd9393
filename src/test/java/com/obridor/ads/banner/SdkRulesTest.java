/*
 * Checks two rules: SdkConfig must read a config answer whether plain, Base64 or XOR-then-Base64,
 * and must refuse one with a changed status. ConfigCallback must initialise each adapter a parsed
 * config names, and fall back to the default adapter when the config lists no app keys.
 */
package com.obridor.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.common.crypto.XorCodec;
import com.obridor.ads.config.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/**
 * Rules the jobs rest on: reading the config answer, and initialising the adapters it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends SdkTestBase {

    @Test
    public void configAnswerIsReadPlainOrEncoded() {
        String body = body("missing", "fill");
        String base64 = Base64.encodeToString(body.getBytes(), Base64.NO_WRAP);
        String xor = Base64.encodeToString(XorCodec.encrypt(body, "YOUR_CONFIG_KEY").getBytes(), Base64.NO_WRAP);
        // The first argument to answer() goes with each encoding in turn: 0 plain, 1 Base64, 2 XOR
        // then Base64.
        for (String answer : new String[]{answer(0, body), answer(1, base64), answer(2, xor)}) {
            SdkConfig config = new SdkConfig();
            config.parse(answer);
            assertTrue(answer, config.isLoaded());
            assertEquals("fill", config.getPlacements("P").get(1).getThirdPlacementId());
            assertEquals(0, config.getPlacements("other").size());
            assertEquals(300, config.getRequestConfig().getTimeout(2));
        }
        SdkConfig refused = new SdkConfig();
        // Every "200" in the plain answer becomes "500", and the parsed config must then report
        // that it is not loaded.
        refused.parse(answer(0, body).replace("200", "500"));
        assertFalse(refused.isLoaded());
    }

    @Test
    public void namedAdaptersAreInitialisedAndAnEmptyConfigFallsBackToTheDefault() throws Exception {
        ConfigCallback callback = new ConfigCallback(MobileAdsManager.getInstance());
        // The manager gets an application context and an activity reference holding null before
        // any config is delivered.
        MobileAdsManager.getInstance().appContext = app;
        MobileAdsManager.getInstance().activityRef = new WeakReference<>(null);
        SdkConfig config = new SdkConfig();
        config.parse(answer(0, body("fill")));
        callback.onDataUpdated(config);
        // the missing class is skipped; the test adapter gets its key, on the main thread
        await(() -> TestAdapter.events.contains("init:K:true"));

        SdkConfig empty = new SdkConfig();
        // The greedy .* runs to the last "]" on the line, so the whole app-key list becomes an
        // empty array.
        empty.parse(answer(0, body("fill").replaceAll("\"appkeys\":\\[.*]", "\"appkeys\":[]")));
        MobileAdsManager.appKey = "APP_KEY";
        callback.onDataUpdated(empty);
        // the default adapter is initialised
        DefaultAdapter fallback = MobileAdsManager.getDefaultAdapter();
        await(fallback::isInitialized);
        // Only the first config's init event is recorded, so the empty config added no event to
        // TestAdapter.
        assertEquals(1, TestAdapter.events.size());
    }
}
