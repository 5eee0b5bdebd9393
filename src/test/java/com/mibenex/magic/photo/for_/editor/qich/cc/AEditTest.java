/*
 * Robolectric tests for the AEdit screen. Each test stores an image URI and a canvas box size in
 * the default shared preferences, builds AEdit, drains the paused background executor and then the
 * main looper, and takes the GraffitiView from the canvas container. Touch strokes, clicks and
 * seek-bar changes then drive it, and the image it would save is compared pixel by pixel with the
 * same image before the edit. setUp must install the executor before any activity is built, and
 * the helpers that read view only work after open has set it.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import jp.co.pointblur.android.app.quick.GraffitiView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AEditTest {
    /**
     * View ids of the canvas container and the redo and undo buttons, looked up in the current
     * activity each time they are used.
     */
    private static final int CANVAS = R.id.edit_canvas, REDO = R.id.edit_redo, UNDO = com.aiming.mdt.R.id.src_over;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queued tasks run only when run() drains this executor, so a test decides when the activity's
     * background loads finish.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Both fields are set by open and replaced on each call; view is null when the canvas
     * container has no child, as after a failed load.
     */
    private AEdit edit;
    private GraffitiView view;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the save test can write to external storage
        // from the first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installed before AsyncTasks start, so loads the activity starts land in the paused
        // executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Opaque colours whose red and blue channels are swapped, so a blur that mixes neighbouring
     * columns gives a purple between them.
     */
    private static final int RED = 0xFFC03C3C, BLUE = 0xFF3C3CC0;

    /** A PNG of 2-pixel red and blue columns, solid green from x = split on. */
    private Uri picture(int w, int h, int split) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Columns alternate in pairs: x 0 and 1 are RED, 2 and 3 BLUE, 4 and 5 RED again.
                // With split equal to w no green column appears; picture(400, 200, 200) makes the
                // right half solid green.
                bitmap.setPixel(x, y, x >= split ? Color.GREEN : x / 2 % 2 == 0 ? RED : BLUE);
            }
        }
        // Every call writes the same file name, so a later picture replaces the earlier one.
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** AEdit as ATop, the album screens or ACrop start it: image URI and canvas box in the prefs. */
    private void open(Uri uri, int box, boolean cropped) {
        // commit writes synchronously, so the values are in place before setup runs the activity's
        // onCreate.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.style.TextAppearance_AppCompat_Button), uri.toString())
                .putInt(app.getString(R.style.TextAppearance_AppCompat_Medium), box)
                .putInt(app.getString(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), box).commit();
        // The boolean extra makes AEdit take the cropped region from the prefs, as the ACrop test
        // below sets up.
        Intent intent = new Intent(app, AEdit.class).putExtra("From_ACropActivity_Cropped", cropped);
        edit = Robolectric.buildActivity(AEdit.class, intent).setup().get();
        // setup only queues the image load, so it must be drained before the canvas has its
        // GraffitiView.
        run();
        view = (GraffitiView) ((ViewGroup) edit.findViewById(CANVAS)).getChildAt(0);
    }

    private void run() {
        // The background work runs first because its results are posted to the main looper, which
        // is idled next.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        run();
    }

    /** x, y pairs: down at the first, up at the last. */
    private void stroke(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // For 8 values, i = 0 is DOWN, i = 2 and 4 are MOVE and i = 6 is UP. Two pairs give a
            // bare DOWN and UP; a single pair would give only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
        }
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major with a stride of the width, so pixel (x, y) sits at index y * width + x, as in
        // 100 * 400 + 200 for (200, 100).
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    private int[] saved() {
        return pixels(view.getSaveImg());
    }

    private Bitmap shown() {
        // Sized from the view and drawn by it, so it holds what is on screen, including previews
        // that never reach getSaveImg.
        Bitmap bitmap = Bitmap.createBitmap((int) view.getViewW(), (int) view.getViewH(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean lit(int id) {
        // A dimmed button carries a colour filter; lit means none is set.
        return ((ImageView) edit.findViewById(id)).getColorFilter() == null;
    }

    private static boolean gray(int c) {
        // Gray means all three channels lie within 8 of one another.
        return Math.abs(Color.red(c) - Color.blue(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    @Test
    public void blurStrokeChangesOnlyThePaintedBandAndUndoRedoReplayIt() throws Exception {
        // A 400x200 picture in a 400 box fits at full size, so the canvas is 400x200 and canvas
        // and image pixels match one to one.
        open(picture(400, 200, 400), 400, false);
        assertEquals(400, edit.findViewById(CANVAS).getLayoutParams().width);
        assertEquals(200, edit.findViewById(CANVAS).getLayoutParams().height);
        int[] before = saved();

        // The last point repeats the one before it, so a MOVE reaches (300, 100) before the UP
        // there.
        stroke(100, 100, 200, 100, 300, 100, 300, 100);
        int[] after = saved();
        // brush 32, size 3: the stripes under the 50-pixel brush are mixed to purple, nothing else
        int centre = after[100 * 400 + 200];
        assertTrue(Color.red(centre) > 60 && Color.red(centre) < 200 && Color.blue(centre) > 60);
        // Every changed pixel lies within 28 rows of y 100 and between x 72 and 328, the segment
        // from 100 to 300 plus the brush reach on each side.
        for (int i = 0; i < after.length; i++) {
            int x = i % 400, y = i / 400;
            if (after[i] != before[i]) {
                assertTrue(x + "," + y, Math.abs(y - 100) <= 28 && x >= 72 && x <= 328);
            }
        }
        assertTrue(lit(UNDO));
        assertFalse(lit(REDO));

        click(UNDO);
        // Undo must give back the exact pixels, not a close match.
        assertArrayEquals(before, saved());
        assertFalse(lit(UNDO));
        assertTrue(lit(REDO));
        click(REDO);
        assertArrayEquals(after, saved());
        assertTrue(lit(UNDO));
        assertFalse(lit(REDO));
    }

    @Test
    public void effectMenuPreviewsCancelsAndApplies() throws Exception {
        open(picture(400, 200, 400), 400, false);
        int[] before = saved();

        click(R.drawable.notification_bg_low_pressed);
        click(com.aiming.mdt.R.id.title); // style 44 at level 3: a preview only
        // x = 1 falls in a red column (red 192), so red below 170 while not gray shows the preview
        // has recoloured it.
        int partly = shown().getPixel(1, 50);
        assertTrue(Color.red(partly) < 170 && !gray(partly));
        // The preview changes only what is drawn; the saved image stays as it was.
        assertArrayEquals(before, saved());
        click(R.drawable.notification_action_background);
        // After cancel the screen matches the untouched image again.
        assertArrayEquals(before, pixels(shown()));

        click(R.drawable.notification_bg_low_pressed);
        click(com.aiming.mdt.R.id.screen);
        click(com.aiming.mdt.R.id.screen); // level 5
        click(R.drawable.notification_bg);
        for (int c : saved()) {
            assertTrue(gray(c));
        }
        // The applied effect is one entry in the history list, which is what undo then removes.
        assertEquals(1, view.getListSize());
        assertTrue(lit(UNDO));
        click(UNDO);
        assertArrayEquals(before, saved());
    }

    @Test
    public void adjustmentsChangeTheSavedImageBlockPaintingAndResetDropsAll() throws Exception {
        open(picture(400, 200, 200), 400, false);
        int[] before = saved();

        click(com.aiming.mdt.R.id.src_in);
        ((SeekBar) edit.findViewById(R.id.adj_bright)).setProgress(100); // brightness +50
        int brighter = view.getSaveImg().getPixel(300, 100);
        // Pixel (300, 100) is in the green half: red rises from 0 while green, already 255, stays
        // clipped at 255.
        assertTrue(Color.red(brighter) > 100 && Color.green(brighter) == 255);
        stroke(50, 100, 150, 100, 150, 100); // ignored while the adjust panel is open
        assertEquals(0, view.getListSize());
        View star = edit.findViewById(R.drawable.abc_ic_star_black_16dp);
        // While the star view is held down the screen shows the unadjusted image; releasing it
        // shows the adjustment again.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertArrayEquals(before, pixels(shown()));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(brighter, shown().getPixel(300, 100));

        // A second click closes the panel, so the same stroke is now recorded.
        click(com.aiming.mdt.R.id.src_in);
        stroke(50, 100, 150, 100, 150, 100);
        assertEquals(1, view.getListSize());

        click(com.aiming.mdt.R.id.text);
        // Reset asks first; only the positive button clears the history, the adjustments and the
        // undo state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertArrayEquals(before, saved());
        assertEquals(0, view.getListSize());
        // The bright bar returns to 50, the value from which progress 100 gave +50.
        assertEquals(50, ((SeekBar) edit.findViewById(R.id.adj_bright)).getProgress());
        assertFalse(lit(UNDO));
    }

    @Test
    public void saveWritesTheAdjustedJpegAndOpensTheSaveScreen() throws Exception {
        // An 800x400 picture in a 400 box gives a 400x200 canvas.
        open(picture(800, 400, 800), 400, false); // larger than the 400x200 canvas: a size choice
        click(com.aiming.mdt.R.id.src_in);
        ((SeekBar) edit.findViewById(R.id.adj_sat)).setProgress(0); // saturation 0
        click(com.aiming.mdt.R.id.src_in);

        click(R.drawable.notification_icon_background);
        // 0 is View.VISIBLE: the size choice panel is showing.
        assertEquals(0, edit.findViewById(com.aiming.mdt.R.id.scrollView).getVisibility());
        click(R.id.save_b1); // choice B: the canvas size

        String folder = app.getString(R.style.Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle);
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        // Exactly one file is expected in the save folder under external storage.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg;
        try (FileInputStream in = new FileInputStream(files[0])) {
            jpeg = BitmapFactory.decodeStream(in, null, options);
        }
        // outMimeType is read from the file's content, so it checks the JPEG encoding and not only
        // the name.
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(400, jpeg.getWidth());
        assertEquals(200, jpeg.getHeight());
        // Saturation 0 leaves the centre gray even after JPEG encoding.
        assertTrue(gray(jpeg.getPixel(200, 100)));
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ASave.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("SEND_IMAGE_URI"));
    }

    @Test
    public void enteredFromACropTheCanvasShowsTheCroppedRegion() throws Exception {
        Uri uri = picture(400, 200, 200);
        BitmapUtils.loadScaledBitmap(app, uri, 400); // as ACrop loaded it
        // Left 200, top 0, width 200 and height 200 select the right half of the picture, which is
        // all green.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2), 200)
                .putInt(app.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text), 0)
                .putInt(app.getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon), 200)
                .putInt(app.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1), 200).commit();

        open(uri, 400, true);

        // The 200x200 region fitted to the 400 box fills a 400x400 canvas, every pixel green.
        assertEquals(400, edit.findViewById(CANVAS).getLayoutParams().width);
        assertEquals(400, edit.findViewById(CANVAS).getLayoutParams().height);
        for (int c : pixels(shown())) {
            assertEquals(Color.GREEN, c);
        }
    }

    @Test
    public void aPictureThatCannotBeHadLeadsBackToThePicker() {
        // a picker answer without an image: the dialog offers to pick again
        edit = Robolectric.buildActivity(AEdit.class, new Intent(app, AEdit.class)).setup().get();
        // With no URI in the prefs, the first started activity is the picker; answering OK without
        // data brings up the dialog.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.style.Base_Widget_AppCompat_ActionButton_Overflow), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(edit).getNextStartedActivity().getAction());

        // a stored picture that is gone: the loader reports it and the picker opens
        open(Uri.fromFile(new File(app.getCacheDir(), "missing.png")), 400, false);
        // The file does not exist, so the load fails, no GraffitiView is added and the picker
        // opens instead.
        assertNull(view);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(edit).getNextStartedActivity().getAction());
    }

    @Test
    public void brushTypesPaintDistinctChangesAndTheRestoreBrushPaintsTheOriginal() throws Exception {
        open(picture(400, 200, 400), 400, false);
        int[] before = saved();
        int[] tabs = {com.aiming.mdt.R.id.titleDividerNoCustom, com.aiming.mdt.R.id.title_template,
                com.aiming.mdt.R.id.uniform, com.aiming.mdt.R.id.top, com.aiming.mdt.R.id.topPanel};
        int[][] results = new int[tabs.length][];
        SeekBar size = (SeekBar) edit.findViewById(R.drawable.abc_list_longpressed_holo);
        // Each tab starts from the untouched image because the restore stroke before it puts every
        // pixel back, so the results are compared from the same base.
        for (int t = 0; t < tabs.length; t++) {
            click(tabs[t]);
            stroke(100, 100, 300, 100, 300, 100);
            results[t] = saved();
            assertFalse(Arrays.equals(before, results[t]));
            // Each brush's result must differ from the result of every earlier brush.
            for (int s = 0; s < t; s++) {
                assertFalse("brush " + t + " = " + s, Arrays.equals(results[s], results[t]));
            }
            click(com.aiming.mdt.R.id.search_go_btn); // the restore brush, wider than the stroke
            size.setProgress(40);
            stroke(100, 100, 300, 100, 300, 100);
            assertArrayEquals(before, saved());
            // Size 25 is set before the second click on the restore button switches back to
            // painting for the next tab.
            size.setProgress(25);
            click(com.aiming.mdt.R.id.search_go_btn);
        }
    }

    @Test
    public void straightLinesOffsetsAndMoveModeDecideWhereThePaintGoes() throws Exception {
        open(picture(400, 200, 400), 400, false);
        int[] before = saved();
        ((SeekBar) edit.findViewById(R.drawable.abc_list_longpressed_holo)).setProgress(5); // 10 pixels
        edit.findViewById(com.aiming.mdt.R.id.search_go_btn).performLongClick();
        // Item 1 is picked in the dialog and confirmed with the positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(R.drawable.notification_bg_normal_pressed);
        click(R.id.offset_img_00); // type 0: the bar jumps to its middle, 100 pixels above the finger
        stroke(200, 150, 200, 150); // only closes the offset panel
        assertEquals(View.GONE, edit.findViewById(com.aiming.mdt.R.id.search_edit_frame).getVisibility());
        assertArrayEquals(before, saved());

        // The finger goes from (100, 200) through (200, 235) to (300, 200). With the 100-pixel
        // offset the paint runs along y 100; (200, 135), where the midpoint would land, stays
        // untouched, so the line runs straight between the end points.
        stroke(100, 200, 200, 235, 300, 200);
        int[] after = saved();
        assertTrue(after[100 * 400 + 200] != before[100 * 400 + 200]);
        assertEquals(before[135 * 400 + 200], after[135 * 400 + 200]);
        // Nothing is painted under the finger itself.
        assertEquals(before[199 * 400 + 200], after[199 * 400 + 200]);

        click(com.aiming.mdt.R.id.scrollIndicatorDown);
        click(R.id.move_zoom_in); // zoom 1.2 about the centre
        stroke(100, 50, 300, 50, 300, 50);
        // In move mode a drag shifts the view only; the saved image keeps the painted line.
        assertArrayEquals(after, saved());
        // the drag moved the picture 200 pixels right: at 1.2 it now starts at x = 160
        Bitmap shown = shown();
        // Left of x = 160 nothing is drawn, so the pixel is fully transparent.
        assertEquals(0, shown.getPixel(150, 100));
        assertTrue(shown.getPixel(170, 100) != 0);
    }
}
