/*
 * Exercises the ASave screen, which receives a saved image's content URI and a rating flag as
 * intent extras, and checks its share buttons, the rating prompt and its two exits. start() puts
 * the URI under "SEND_IMAGE_URI" and the flag under "SEND_AKE_RATING", then runs the full
 * lifecycle, so a dialog shown at launch already exists when the test body begins. Share targets
 * are looked up through Robolectric's package manager, which knows only the activities a test
 * registers with it.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ASaveTest {
    /**
     * The share intent must carry this exact URI as EXTRA_STREAM, which is compared after
     * Uri.parse.
     */
    private static final String IMAGE = "content://com.mibenex.magic.photo.for_.editor.qich.cc.provider/external_files/blur/1.jpg";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ASave start(boolean rating) {
        Intent intent = new Intent(app, ASave.class).putExtra("SEND_IMAGE_URI", IMAGE).putExtra("SEND_AKE_RATING", rating);
        return Robolectric.buildActivity(ASave.class, intent).setup().get();
    }

    @Test
    public void sharesTheSavedImage() {
        ASave save = start(false);
        save.findViewById(R.id.bt_share_etc).performClick();
        Intent share = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(IMAGE), share.getParcelableExtra(Intent.EXTRA_STREAM));

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        save.findViewById(R.id.bt_share_twitter).performClick();
        assertEquals("com.twitter.android", shadowOf(save).getNextStartedActivity().getComponent().getPackageName());

        // No entry is registered for bt_share_line's target, so the button shows the
        // sns_not_installed toast instead of starting anything.
        save.findViewById(R.id.bt_share_line).performClick();
        assertEquals(app.getString(R.string.sns_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingDialogOpensTheStoreAndIsNotAskedAgain() {
        ASave save = start(true);
        // Launching with the rating flag records 1 under the key read from
        // R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle.
        assertEquals(1, prefs.getInt(app.getString(R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle), 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The read defaults to true, so the assertion passes only if the positive button actually
        // stored false under that key.
        assertFalse(prefs.getBoolean(app.getString(R.style.RtlOverlay_Widget_AppCompat_DialogTitle_Icon), true));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(save).getNextStartedActivity().getDataString());
    }

    @Test
    public void topReturnsOkAndResumeReturnsNothing() {
        ASave save = start(false);
        save.findViewById(R.id.bt_save_top).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // A new activity is built for the second button because the first one is already
        // finishing.
        save = start(false);
        save.findViewById(R.id.bt_save_resume).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
    }
}
