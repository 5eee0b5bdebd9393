/*
 * Runs the photo picker end to end against an in-process media table: the album grid, an album's
 * photo grid, the detail pager that hands a photo to ACrop or AEdit, and ImageFetcher, which
 * decodes thumbnails on background threads. Before each test, addPhotos writes three solid-colour
 * 600x400 JPEGs, lists their rows in Media and registers Media under the "media" authority. Each
 * photo's content URI is backed by a stream over its file. Because decoding happens off the main
 * thread, tests wait through settle(), which alternates main-looper time with real sleeps until a
 * condition holds. Grid contents are read through cells() and colorOf().
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.facebook.R;
import com.mibenex.magic.photo.for_.editor.qich.cc.data.ImageSource;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.CacheableDrawable;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageCache;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridTest {
    /**
     * The index follows the channel order in colorOf: red, green, blue.
     */
    private static final String[] COLORS = {"red", "green", "blue"};
    private final Context context = RuntimeEnvironment.getApplication();

    /** MediaStore's image table for the "media" authority: the rows the test adds. */
    public static class Media extends ContentProvider {
        /**
         * COLUMNS fixes the field order of each row array. query maps every requested projection
         * name through indexOf, so a name not listed here gives -1 and an index error.
         */
        static final List<String> COLUMNS = Arrays.asList("_id", "bucket_id", "bucket_display_name", "date_added");
        /**
         * The list is static so the provider instance Robolectric creates and the test share it.
         * It outlives a single test, which is why addPhotos clears it.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query with another sort order fails the test. The copy is then sorted with the
            // largest date_added first to honour that order.
            assertEquals("date_added DESC", order);
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object[]> sorted = new ArrayList<>(rows);
            sorted.sort((a, b) -> Long.compare((long) b[3], (long) a[3]));
            for (Object[] row : sorted) {
                // Only two selections return rows: null, which returns every row, and
                // "bucket_id=?", whose first argument is compared with the bucket as text. Any
                // other selection gives an empty cursor.
                if (selection == null || (selection.equals("bucket_id=?") && args[0].equals(row[1].toString()))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Albums "Sea" (bucket 7: blue, newest of all, and green) and "Fire" (bucket 3: red), as JPEGs. */
    @Before
    public void addPhotos() throws Exception {
        Media.rows.clear();
        // Dates make blue (30) the newest, then green (20), then red (10). Sea's cover is
        // therefore blue, and Sea is listed ahead of Fire.
        addPhoto(1, 7, "Sea", 20, Color.GREEN);
        addPhoto(2, 3, "Fire", 10, Color.RED);
        addPhoto(3, 7, "Sea", 30, Color.BLUE);
        // The provider is registered after the rows are in place.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private void addPhoto(long id, int bucket, String name, long date, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row order is id, bucket, name, date, matching COLUMNS.
        Media.rows.add(new Object[]{id, bucket, name, date});
        // each image's content URI reads its file (a provider's openFile can't be closed on this JVM)
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/" + id), () -> {
                    try {
                        return new FileInputStream(file);
                    } catch (IOException e) {
                        // The supplier cannot throw a checked exception, so the IOException is
                        // wrapped.
                        throw new UncheckedIOException(e);
                    }
                });
    }

    /**
     * Each round gives up to 200 rounds of 20 ms of looper time plus a 10 ms real sleep, about 2 s
     * of real time in all. The sleep lets background decodes run, and the looper time delivers
     * their posted results.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The colour a decoded image shows ("" while loading), unwrapping the fade. */
    private static String colorOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A fade shows up as a LayerDrawable whose layer 1 holds the new image.
        if (drawable instanceof LayerDrawable) drawable = ((LayerDrawable) drawable).getDrawable(1);
        // Anything other than a CacheableDrawable, such as a placeholder, counts as still loading.
        if (!(drawable instanceof CacheableDrawable)) return "";
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel is named after the first channel above 200, or "?" if no channel is
        // that bright.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int[] channels = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        for (int i = 0; i < 3; i++) if (channels[i] > 200) return COLORS[i];
        return "?";
    }

    /** "colour/label" of each cell with an image, once every one has loaded. */
    private static List<String> cells(Activity activity, int gridId) throws InterruptedException {
        List<String> cells = new ArrayList<>();
        // The list is rebuilt on every round, because cells can be recycled or filled in between
        // rounds.
        settle(() -> {
            GridView grid = activity.findViewById(gridId);
            cells.clear();
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                // A cell is either an ImageView itself, as in the photo grid, or a layout holding
                // cat_thumb and cat_name, as in the album grid.
                ImageView image = cell instanceof ImageView ? (ImageView) cell : cell.findViewById(R.id.cat_thumb);
                TextView label = cell.findViewById(R.id.cat_name);
                if (image != null) cells.add(colorOf(image) + (label == null ? "" : "/" + label.getText()));
            }
            // The condition holds only when there is at least one image cell and none is still
            // loading. A loading cell gives "" or, when it has a label, a string starting with
            // "/".
            return !cells.isEmpty() && cells.stream().noneMatch(c -> c.startsWith("/") || c.isEmpty());
        });
        return cells;
    }

    /** Taps the cell at a grid position. */
    private static void tapAt(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        // GridView children cover only the visible positions, so the child index is the position
        // minus getFirstVisiblePosition().
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    /** Taps the cell of ImageSource.images' item index. */
    private static void tap(Activity activity, int gridId, int index) {
        GridView grid = activity.findViewById(gridId);
        // Leading non-image cells are skipped by counting from the end. For example, 5 cells
        // holding 2 images put index 0 at position 3.
        tapAt(activity, gridId, grid.getCount() - ImageSource.images.size() + index);
    }

    /** The album grid as ATop opens it. */
    private ActivityController<ImageGridActivity> openGrid() {
        return Robolectric.buildActivity(ImageGridActivity.class, new Intent(context, ImageGridActivity.class)).setup();
    }

    /**
     * These drawable ids are used as they stand, as the view ids of the album and photo grids.
     */
    private static final int ALBUMS = R.drawable.abc_ic_star_half_black_48dp;
    private static final int PHOTOS = R.drawable.messenger_bubble_small_blue;

    @Test
    public void albumPhotoAndPagerHandTheImageToCropAndEdit() throws Exception {
        ImageGridActivity grid = openGrid().get();
        assertEquals(Arrays.asList("blue/Sea", "red/Fire"), cells(grid, ALBUMS));
        // every cover starts below the title bar: the blank header fills the first row
        View titleBar = (View) grid.findViewById(R.drawable.abc_item_background_holo_light).getParent();
        int[] bar = new int[2], cell = new int[2];
        titleBar.getLocationInWindow(bar);
        GridView albums = grid.findViewById(ALBUMS);
        // Only the album cells are checked, starting after the leading non-image cells.
        for (int i = albums.getCount() - ImageSource.images.size(); i < albums.getCount(); i++) {
            albums.getChildAt(i).getLocationInWindow(cell);
            assertTrue(cell[1] >= bar[1] + titleBar.getHeight());
        }
        tapAt(grid, ALBUMS, 0); // the blank header cell
        shadowOf(Looper.getMainLooper()).idle();
        // The header tap opens nothing, so no photo grid appears.
        assertEquals(null, grid.findViewById(PHOTOS));

        tap(grid, ALBUMS, 0);
        // Sea's photos are listed newest first: blue (30), then green (20).
        assertEquals(Arrays.asList("blue", "green"), cells(grid, PHOTOS));
        tapAt(grid, PHOTOS, 0); // a spacer
        // A spacer tap starts no activity.
        assertEquals(null, shadowOf(grid).getNextStartedActivity());
        // Index 1 is the green photo, whose id is 1.
        tap(grid, PHOTOS, 1);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());

        ImageDetailActivity pager = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        // The pager can hold several fragments. The tapped photo's fragment is the one whose
        // extra_image_data ends in "/1".
        View page = pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImageDetailFragment && f.getArguments().getString("extra_image_data").endsWith("/1"))
                .findFirst().get().getView();
        // The wait lasts until the page's image view shows green, after which the progress view
        // must be hidden.
        settle(() -> colorOf(page.findViewById(com.aiming.mdt.R.id.src_atop)).equals("green"));
        assertEquals(View.GONE, page.findViewById(R.id.detail_progress).getVisibility());

        // The two send-icon buttons start ACrop and AEdit, and the photo's URI ends up under the
        // same key ATop uses for a shared image.
        pager.findViewById(R.drawable.com_facebook_button_send_icon_blue).performClick();
        assertEquals(ACrop.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        pager.findViewById(R.drawable.com_facebook_button_send_icon_white).performClick();
        assertEquals(AEdit.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertEquals("content://media/external/images/media/1", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.style.TextAppearance_AppCompat_Button), null));
    }

    @Test
    public void closingAnAlbumShowsTheAlbumsAgain() throws Exception {
        ImageGridActivity grid = openGrid().get();
        cells(grid, ALBUMS);
        tap(grid, ALBUMS, 0);
        cells(grid, PHOTOS);

        // Clicking the title view inside the photo grid closes the album and returns to the album
        // covers.
        grid.findViewById(R.drawable.abc_item_background_holo_light).performClick();
        assertEquals(Arrays.asList("blue/Sea", "red/Fire"), cells(grid, ALBUMS));
    }

    @Test
    public void clearCacheEmptiesTheThumbnailCacheAndSaysSo() throws Exception {
        ImageGridActivity grid = openGrid().get();
        cells(grid, ALBUMS);
        File thumbs = new File(context.getCacheDir(), "thumbs");
        // The wait lasts until the thumbs directory under the cache dir holds two entries.
        settle(() -> thumbs.list().length == 2);
        GridView albums = grid.findViewById(ALBUMS);
        int first = albums.getCount() - ImageSource.images.size();
        // getView without a convertView builds a fresh cell. Its cover is already blue here,
        // unlike after the cache is cleared.
        assertEquals("blue", colorOf(albums.getAdapter().getView(first, null, albums).findViewById(R.id.cat_thumb)));

        // through the title bar's overflow
        Toolbar bar = grid.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        assertEquals("Photo Editor", bar.getTitle().toString());
        // The overflow button is taken as the last child of the menu view, which is itself the
        // Toolbar's last child.
        ActionMenuView menu = (ActionMenuView) bar.getChildAt(bar.getChildCount() - 1);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView overflow = (ListView) shadowOf(grid.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Clear thumbnail cache", ((MenuItem) overflow.getItemAtPosition(0)).getTitle().toString());
        // Item 0 of the overflow list is the cache-clearing entry.
        overflow.performItemClick(null, 0, 0);
        assertEquals("Thumbnail cache cleared", ShadowToast.getTextOfLatestToast());
        settle(() -> thumbs.list().length == 0);
        // a fresh cell now waits for a decode instead of taking the bitmap from memory
        ImageView cover = albums.getAdapter().getView(first, null, albums).findViewById(R.id.cat_thumb);
        assertEquals("", colorOf(cover));
        settle(() -> colorOf(cover).equals("blue"));
    }

    @Test
    public void theLastAlbumReopensOnTheNextVisit() throws Exception {
        ActivityController<ImageGridActivity> first = openGrid();
        cells(first.get(), ALBUMS);
        // Index 1 is the Fire album, whose only photo is red.
        tap(first.get(), ALBUMS, 1);
        cells(first.get(), PHOTOS);
        tap(first.get(), PHOTOS, 0);
        // Both the detail screen and the grid are destroyed in full. The next open must start on
        // Fire's photo grid, titled "Fire".
        Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(first.get()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        first.pause().stop().destroy();

        ImageGridActivity next = openGrid().get();
        assertEquals("Fire", ((TextView) next.findViewById(R.drawable.abc_item_background_holo_dark)).getText().toString());
        assertEquals(Arrays.asList("red"), cells(next, PHOTOS));
    }

    @Test
    public void anAlbumRestoredInANewProcessShowsItsPhotos() throws Exception {
        ActivityController<ImageGridActivity> first = openGrid();
        cells(first.get(), ALBUMS);
        tap(first.get(), ALBUMS, 1);
        cells(first.get(), PHOTOS);
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        // bucketId is static and survives within one JVM, so zeroing it leaves the saved Bundle as
        // the only source of the album.
        ImageGridFragment.bucketId = 0; // as a new process starts

        ImageGridActivity restored = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent(context, ImageGridActivity.class)).setup(state).get();
        assertEquals(Arrays.asList("red"), cells(restored, PHOTOS));
    }

    /** The fetcher's rules: cell-sized decode, paused work, failures reported, shown bitmaps kept. */
    @Test
    public void fetcherDecodesToTheCellWaitsWhilePausedAndRecyclesOnlyWhatNoOneUses() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 100 is the target size that the sampling assertion below relies on.
        ImageFetcher fetcher = new ImageFetcher(host, 100);
        // The disk cache is named "t" and lives under the cache dir, which the disk check later
        // reads.
        fetcher.addImageCache(host.getSupportFragmentManager(), new ImageCache.ImageCacheParams(host, "t"));
        List<Boolean> results = new ArrayList<>();
        ImageView view = new RecyclingImageView(host);

        // While work is paused, 200 ms of real time and an idle looper must deliver no callback.
        fetcher.setPauseWork(true);
        fetcher.loadImage("content://media/external/images/media/2", view, results::add);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), results);
        fetcher.setPauseWork(false);
        // Once work resumes, exactly one result arrives.
        settle(() -> results.size() == 1);
        assertEquals("red", colorOf(view));
        Bitmap bitmap = ((BitmapDrawable) ((LayerDrawable) view.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(150, bitmap.getWidth()); // 600x400 sampled by 4: the smallest still covering 100x100
        assertEquals(100, bitmap.getHeight());

        // Id 9 has no registered stream, so its load reports false after the earlier true.
        fetcher.loadImage("content://media/external/images/media/9", new ImageView(host), results::add);
        settle(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, false), results);

        File disk = new File(host.getCacheDir(), "t");
        // Only the successful decode leaves a disk entry.
        assertEquals(1, disk.list().length);
        fetcher.clearCache();
        settle(() -> disk.list().length == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The cache clear leaves alone a bitmap that a view still shows. Removing the drawable
        // from the RecyclingImageView then lets it be recycled.
        assertEquals(false, bitmap.isRecycled()); // still shown
        view.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, bitmap.isRecycled());
    }
}
