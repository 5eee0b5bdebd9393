/*
 * Checks BitmapUtils' two loaders against a JPEG built on the fly, with native graphics so pixel
 * values are real. makePhoto writes an image that is red on the left and blue on the right, tagged
 * ORIENTATION_ROTATE_90, and returns a file URI. loadScaledBitmap is expected to subsample it,
 * turn it upright and record the raw width, height and rotation in preferences. loadCroppedBitmap
 * then decodes a region of that same file using those records plus four stored crop values, which
 * is why the crop test calls loadScaledBitmap first.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A width x height JPEG, red on the left half and blue on the right, tagged as turned 90 degrees. */
    static Uri makePhoto(Context context, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole canvas first. The clip then limits the red fill to x from 0 to
        // width/2.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        // Every call writes the same cache file name, replacing the previous photo.
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the EXIF tag is rotated while the pixels stay landscape, so a loader has to apply
        // the turn itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private static boolean isRed(int color) {
        // The thresholds leave room for JPEG colour error: red must be above 200 and blue below
        // 60.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void scaledLoadSamplesRotatesAndRecordsTheRawPhoto() throws Exception {
        // A 2000x1000 photo with a limit of 500 is sampled by 2 to give 1000x500, and the 90
        // degree turn makes that 500 wide and 1000 high.
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(context, makePhoto(context, 2000, 1000), 500);

        // sampled by 2, then turned upright: the left (red) half is now on top
        assertEquals(500, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
        // (250, 100) lies in the top half and (250, 900) in the bottom half of the upright image.
        assertEquals(true, isRed(bitmap.getPixel(250, 100)));
        assertEquals(false, isRed(bitmap.getPixel(250, 900)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The raw size of 2000x1000 and the rotation of 90 are recorded under the keys read from
        // the three TextAppearance_AppCompat Large and Inverse styles.
        assertEquals(2000, prefs.getInt(context.getString(R.style.TextAppearance_AppCompat_Large_Inverse), 0));
        assertEquals(1000, prefs.getInt(context.getString(R.style.TextAppearance_AppCompat_Inverse), 0));
        assertEquals(90, prefs.getInt(context.getString(R.style.TextAppearance_AppCompat_Large), 0));
    }

    @Test
    public void croppedLoadDecodesTheStoredRegionOfTheRawFile() throws Exception {
        BitmapUtils.loadScaledBitmap(context, makePhoto(context, 2000, 1000), 500);
        // The values 1000, 0, 1000 and 500 go under four keys read from R.style ids. commit()
        // writes synchronously, so the loader sees them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2), 1000)
                .putInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text), 0)
                .putInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon), 1000)
                .putInt(context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1), 500)
                .commit();

        // With a limit of 500, the 1000x500 region needs no sampling, and the turn gives 500x1000.
        Bitmap bitmap = BitmapUtils.loadCroppedBitmap(context, 500);

        // the raw 1000x500 region of the blue half, turned upright
        assertEquals(500, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
        // (250, 500) is the centre of the upright result and must be blue.
        int pixel = bitmap.getPixel(250, 500);
        assertEquals(true, Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
}
