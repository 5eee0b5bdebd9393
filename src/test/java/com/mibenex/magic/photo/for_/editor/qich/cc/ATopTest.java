/*
 * Tests the ATop start screen: how it settles ad consent through Google's consent SDK and stores
 * the outcome, how it asks for the storage permission and reacts to a denial, and where its
 * buttons and incoming share intents lead. Before each test, HTTP and HTTPS are sent through a
 * local proxy on the port that StandInAdServer.start() returns. The shared consent state is also
 * reset to no debug geography and UNKNOWN status, so each test sets the geography and status it
 * needs before start(). start() drains the main looper after setup, so callbacks and dialogs
 * posted during launch have already run. Outcomes are read from integer preferences, the banner's
 * AdRequest, started intents and panel visibility.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.facebook.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class ATopTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConsentInformation consent = ConsentInformation.getInstance(app);

    @Before
    public void resetConsent() throws Exception {
        String port = String.valueOf(StandInAdServer.start());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        // ConsentInformation.getInstance hands back one shared object, so its geography and status
        // must be reset here rather than kept from the previous test.
        consent.setDebugGeography(DebugGeography.DISABLED);
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
    }

    private ATop start(Intent intent) {
        ActivityController<ATop> controller = Robolectric.buildActivity(ATop.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Reads an int preference keyed by the string a resource id holds. A result of -1 means the
     * key was never written.
     */
    private int pref(int key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(key), -1);
    }

    /**
     * A null result is what the no-request test expects, so a banner that has not been asked to
     * load is told apart from one that has.
     */
    private static AdRequest banner(Activity top) {
        return ((AdView) top.findViewById(R.id.top_ad)).getAdRequest();
    }

    @Test
    public void outsideTheEeaAdsArePersonalized() {
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        ATop top = start(null);
        // Outside the EEA the Body2 key holds 1, the AppCompat key holds 10, and the request
        // carries no AdMob extras bundle, so there is no npa flag.
        assertEquals(1, pref(R.style.TextAppearance_AppCompat_Body2));
        assertEquals(10, pref(R.style.TextAppearance_AppCompat));
        assertNull(banner(top).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void inTheEeaTheStoredChoiceOrTheFormDecides() {
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        start(null);
        // A stored PERSONALIZED status in the EEA skips the form and writes 0 and 10.
        assertEquals(0, pref(R.style.TextAppearance_AppCompat_Body2));
        assertEquals(10, pref(R.style.TextAppearance_AppCompat));

        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        ATop top = start(null);
        // With UNKNOWN status the consent form is the latest AlertDialog. Its neutral button
        // stores 11 and makes the banner request carry npa set to "1".
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, pref(R.style.TextAppearance_AppCompat));
        assertEquals("1", banner(top).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Status goes back to UNKNOWN before each fresh start, because the previous choice changed
        // it.
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        top = start(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("ad-free leaves the app", top.isFinishing());
    }

    @Test
    public void withoutConsentServerNoAdIsRequestedAndThePermissionIsAsked() {
        // With the reset consent state, the key from R.style.TextAppearance_AppCompat_Body1 is
        // stored as true, the banner gets no request, and WRITE_EXTERNAL_STORAGE is the first
        // permission asked for.
        ATop top = start(null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.style.TextAppearance_AppCompat_Body1), false));
        assertNull(banner(top));
        assertEquals(STORAGE, shadowOf(top).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedPermissionShowsThePanels() {
        ATop top = start(null);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // 1003 is passed as the request code. Because a rationale is allowed, this denial shows
        // the retry panel.
        top.onRequestPermissionsResult(1003, new String[]{STORAGE}, denied);
        assertEquals(View.VISIBLE, top.findViewById(R.id.perm_retry_panel).getVisibility());
        // Intents started during launch are cleared first, so a leftover one cannot be mistaken
        // for a start from the button.
        shadowOf(top).clearNextStartedActivities();
        top.findViewById(R.id.top_start_1).performClick();
        assertNull("Start does nothing under the panel", shadowOf(top).getNextStartedActivity());
        top.findViewById(R.id.perm_request_btn).performClick();
        // Asking again from the retry panel hides it.
        assertEquals(View.GONE, top.findViewById(R.id.perm_retry_panel).getVisibility());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // Without a rationale, the same denial shows the settings panel instead.
        top.onRequestPermissionsResult(1003, new String[]{STORAGE}, denied);
        assertEquals(View.VISIBLE, top.findViewById(R.id.perm_settings_panel).getVisibility());
        shadowOf(top).clearNextStartedActivities();
        top.findViewById(R.id.perm_settings_btn).performClick();
        // The settings button opens the app details settings page.
        Intent settings = shadowOf(top).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        top.findViewById(R.id.perm_quit_btn).performClick();
        assertTrue(top.isFinishing());
    }

    @Test
    public void startOpensTheAlbumGrid() {
        // The permission is granted before start() so no request or panel gets in the way.
        shadowOf(app).grantPermissions(STORAGE);
        ATop top = start(null);
        // top_start_2 opens ImageGridActivity and finishes ATop behind it.
        top.findViewById(R.id.top_start_2).performClick();
        assertEquals(ImageGridActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void aSharedImageGoesToCrop() {
        shadowOf(app).grantPermissions(STORAGE);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A shared image goes straight to ACrop, and its URI string is stored under the key from
        // R.style.TextAppearance_AppCompat_Button, the same key ImageGridTest checks after the
        // pager's edit button.
        ATop top = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        assertEquals(ACrop.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertEquals(image.toString(), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.style.TextAppearance_AppCompat_Button), null));
    }

    @Test
    public void infoOpensTheInfoScreenAndItsCancelEndsTheApp() {
        ATop top = start(null);
        shadowOf(top).clearNextStartedActivities();
        top.findViewById(R.id.top_info_1).performClick();
        Intent info = shadowOf(top).getNextStartedActivity();
        assertEquals(AInfo.class.getName(), info.getComponent().getClassName());
        // A RESULT_OK from the info screen keeps ATop open, while RESULT_CANCELED, the info
        // screen's ad-free exit, finishes it.
        shadowOf(top).receiveResult(info, Activity.RESULT_OK, null);
        assertEquals(false, top.isFinishing());
        shadowOf(top).receiveResult(info, Activity.RESULT_CANCELED, null);
        assertTrue(top.isFinishing());
    }
}
