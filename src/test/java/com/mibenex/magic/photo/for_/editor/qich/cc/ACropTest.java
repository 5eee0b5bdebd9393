package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ACropTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * A 400x200 JPEG, red left half and blue right half, tagged as turned 90 degrees: upright it is
     * 200x400, red on top. In ATop's 300x300 box it shows as 150x300.
     */
    private Uri photo() throws Exception {
        return BitmapUtilsTest.makePhoto(context, 400, 200);
    }

    private Uri notAPhoto() throws Exception {
        File file = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a photo".getBytes());
        }
        return Uri.fromFile(file);
    }

    /** As ATop does: store the screen box and the image URI, start ACrop, let its load finish. */
    private ActivityController<ACrop> start(String uri) {
        prefs.edit().putInt(context.getString(R.style.TextAppearance_AppCompat_Medium), 300)
                .putInt(context.getString(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), 300)
                .putString(context.getString(R.style.TextAppearance_AppCompat_Button), uri).commit();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ACrop> crop = Robolectric.buildActivity(ACrop.class).setup();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    private ACrop start(Uri uri) {
        return start(uri.toString()).get();
    }

    private static ViewGroup container(ACrop crop) {
        return (ViewGroup) crop.findViewById(R.drawable.com_facebook_auth_dialog_background);
    }

    private static CropImageView view(ACrop crop) {
        return (CropImageView) container(crop).getChildAt(0);
    }

    private static void drag(CropImageView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Done; returns the stored region, turned upright by BitmapUtils.loadCroppedBitmap. */
    private Bitmap done(ACrop crop) {
        crop.findViewById(com.aiming.mdt.R.id.homeAsUp).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(AEdit.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("From_ACropActivity_Cropped", false));
        assertTrue(crop.isFinishing());
        return BitmapUtils.loadCroppedBitmap(context, 300);
    }

    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    /** The stored region {left, top, width, height} in the raw (unturned) file. */
    private int[] region(CropImageView view) {
        assertEquals(0, view.saveCroppedImage());
        return new int[] {
                prefs.getInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2), -1),
                prefs.getInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text), -1),
                prefs.getInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon), -1),
                prefs.getInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1), -1)};
    }

    @Test
    public void doneOpensTheEditorOnTheFramedPartAtThePickedAspect() throws Exception {
        ACrop crop = start(photo());
        crop.findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha).performClick(); // 16:9
        Bitmap cropped = done(crop);

        // the full-width 16:9 band across the middle: red above the photo's centre, blue below
        assertEquals(16f / 9f, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
        assertEquals(200, cropped.getWidth());
        assertTrue(isRed(cropped.getPixel(100, 10)));
        assertTrue(!isRed(cropped.getPixel(100, cropped.getHeight() - 10)));
    }

    @Test
    public void draggingInsideTheFrameMovesIt() throws Exception {
        ACrop crop = start(photo());
        crop.findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha).performClick();

        drag(view(crop), 75, 150, 75, 50);
        Bitmap cropped = done(crop);

        // moved up into the red half
        assertEquals(200, cropped.getWidth());
        assertTrue(isRed(cropped.getPixel(100, 5)));
        assertTrue(isRed(cropped.getPixel(100, cropped.getHeight() - 5)));
    }

    @Test
    public void aPhotoPickedOnTheCropScreenIsFittedAndKeptAfterLeavingTheApp() throws Exception {
        // no image stored (as ImageGridActivity.openCrop leaves it): ACrop opens its picker
        ActivityController<ACrop> controller = start(context.getString(R.style.TextAppearance_AppCompat_Medium_Inverse));
        ACrop crop = controller.get();
        Intent pick = shadowOf(crop).getNextStartedActivity();
        controller.pause().stop();
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, container(crop).getWidth());
        assertEquals(300, container(crop).getHeight());

        // Home, then back to the app: the picked photo stays on screen
        controller.pause().stop().restart().start().resume();
        assertEquals(null, shadowOf(crop).getNextStartedActivity());
        assertEquals(false, crop.isFinishing());
    }

    @Test
    public void anImageThatCannotBeLoadedLeadsBack() throws Exception {
        // the stored image fails in the background load: the picker opens
        ACrop crop = start(notAPhoto());
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the picker answers OK without an image: the re-pick dialog, nothing started; try again
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not load the image. Please choose an image.", shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(crop).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick = shadowOf(crop).getNextStartedActivity();

        // the picked one fails too: back to the top screen
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(notAPhoto()));
        assertEquals(ATop.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aspectCodesResetToTheLargestCentredFrame() throws Exception {
        CropImageView view = view(start(photo()));
        // code, then the upright frame's width:height; the upright photo is 200x400
        float[][] codes = {{0, 0.5f}, {1, 0.5f}, {11, 1}, {12, 0.5f}, {21, 2}, {23, 2 / 3f}, {32, 1.5f},
                {34, 0.75f}, {43, 4 / 3f}, {45, 0.8f}, {54, 1.25f}, {916, 9 / 16f}, {169, 16 / 9f}};
        for (float[] code : codes) {
            view.setCropAspect((int) code[0]);
            int[] r = region(view);
            // turned 90 degrees: the raw height is the upright width
            float w = r[3];
            float h = r[2];
            assertEquals("code " + code[0], code[1], w / h, 0.02f);
            assertEquals("code " + code[0], 1f, Math.max(w / 200, h / 400), 0.01f);
            assertEquals(400, 2 * r[0] + r[2], 2);
            assertEquals(200, 2 * r[1] + r[3], 2);
        }
    }

    @Test
    public void cornerDragsResizeKeepingTheAspectAndFrameStaysInsideTheImage() throws Exception {
        CropImageView view = view(start(photo()));
        // free: the bottom-right corner drawn in to (100,100) gives a square of the top-left
        view.setCropAspect(0);
        drag(view, 150, 300, 100, 100);
        assertArrayEquals(new int[] {0, 67, 133, 133}, region(view));

        // 1:1 (150x150 at y 75): shrunk by its corner to 100x100, then pushed past the bottom-right
        view.setCropAspect(11);
        drag(view, 150, 225, 100, 150);
        drag(view, 50, 125, 500, 700);
        assertArrayEquals(new int[] {267, 0, 133, 133}, region(view));

        // its top-left corner dragged far out grows it only as far as the image allows, still square
        drag(view, 50, 200, -500, -500);
        assertArrayEquals(new int[] {200, 0, 200, 200}, region(view));
    }
}
