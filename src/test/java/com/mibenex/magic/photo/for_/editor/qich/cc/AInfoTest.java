/*
 * Drives the AInfo screen under Robolectric and checks what its controls store or start: three
 * switches kept in the default shared preferences, a web page added over the home panel, share,
 * blog and store intents, and the consent dialog behind bt_info_rebuild. Every start() call builds
 * a new activity. Values that one instance writes therefore carry over to a second start() in the
 * same test, which is how the sound switch's reload is checked. Dialog buttons are pressed through
 * tapDialogButton, which always works on the most recent AlertDialog and then drains the main
 * looper.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same default preference store the activity writes to, so assertions read its
     * results directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup() runs create, start and resume before returning the live activity, so views and
     * anything shown at launch exist when the test body begins.
     */
    private AInfo start() {
        return Robolectric.buildActivity(AInfo.class).setup().get();
    }

    /**
     * Only the latest dialog that ShadowAlertDialog recorded is used, so this must follow the
     * action that opened it. idle() then runs main-looper work the click queued, such as a toast
     * or a finish.
     */
    private void tapDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAreStoredAndTheMuteIsTheOneTheStartScreenReads() {
        AInfo info = start();
        ((Switch) info.findViewById(R.id.switch_ad_personalized)).setChecked(true);
        ((Switch) info.findViewById(R.id.switch_unlock_option)).setChecked(true);
        ((Switch) info.findViewById(R.id.switch_ad_sound)).setChecked(true);
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_ad_personalized), false));
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_unlock_loading), false));
        // The sound switch is stored under the string read from
        // R.style.RtlOverlay_Widget_AppCompat_ActionBar_TitleItem, not under a pref_ string like
        // the other two.
        assertTrue(prefs.getBoolean(app.getString(R.style.RtlOverlay_Widget_AppCompat_ActionBar_TitleItem), false));
        // A second instance reads the stored flag back into its sound switch, so it comes up
        // checked without being touched.
        assertTrue(((Switch) start().findViewById(R.id.switch_ad_sound)).isChecked());
    }

    @Test
    public void webPageOpensOverTheHomePanelAndBackClosesItThenTheScreen() {
        // The saved mode is set before start() so the activity is created with it already in
        // place.
        PrefsHelper.setSavedMode(app, 0);
        AInfo info = start();
        ViewGroup home = info.findViewById(R.id.homepage);
        info.findViewById(R.id.bt_info_mta).performClick();
        // The page is taken as the last child of the home panel, the view most recently added
        // there.
        View page = home.getChildAt(home.getChildCount() - 1);
        assertEquals(app.getString(R.string.info_mta_url), shadowOf((WebView) page).getLastLoadedUrl());

        // The first back tap only removes the page (indexOfChild gives -1) and leaves the activity
        // running. The second tap, with no page left, finishes with RESULT_OK.
        info.findViewById(R.id.header_back).performClick();
        assertEquals(-1, home.indexOfChild(page));
        assertEquals(false, info.isFinishing());
        info.findViewById(R.id.header_back).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void shareBlogAndStoreLinks() {
        AInfo info = start();
        info.findViewById(R.id.bt_info_ad).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the store details query for this app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        info.findViewById(R.id.bt_info_blog).performClick();
        assertEquals(app.getString(R.string.info_blog_url), shadowOf(info).getNextStartedActivity().getDataString());
        // Despite its id, bt_info_back starts a market: details view for this package.
        info.findViewById(R.id.bt_info_back).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void consentCanBeChangedInTheEea() {
        PrefsHelper.setSavedMode(app, 0);
        AInfo info = start();
        assertEquals(View.VISIBLE, info.findViewById(R.id.bt_info_rebuild).getVisibility());
        info.findViewById(R.id.bt_info_rebuild).performClick();
        // Draining the looper after the click lets the dialog be shown before tapDialogButton
        // reads the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive answer leaves a saved count of 10 and a "Changed" toast, and the activity
        // stays open for the next step.
        assertEquals(10, PrefsHelper.resolveSavedCount(app));
        assertEquals("Changed", ShadowToast.getTextOfLatestToast());

        // ad-free: the settings are reset and the app is left
        info.findViewById(R.id.bt_info_rebuild).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative answer turns the count to -10 and ends the screen with RESULT_CANCELED,
        // which ATop treats as leaving the app.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-10, PrefsHelper.resolveSavedCount(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());
    }

    @Test
    public void consentIsNotOfferedAfterAFailedUpdate() {
        PrefsHelper.setSavedMode(app, 0);
        // With the saved flag set, the same button shows a dialog carrying privacy_already_done,
        // and the test only reads its message without pressing anything.
        PrefsHelper.setSavedFlag(app, true);
        start().findViewById(R.id.bt_info_rebuild).performClick();
        assertEquals(app.getString(R.string.privacy_already_done),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
