package com.mibenex.magic.photo.for_.editor.qich.cc.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The images the grid screens show, read from MediaStore newest first: the albums (one item per
 * bucket, its newest image as cover), the images of one album, or all images. Each load replaces
 * {@link #images}; without a cursor or permission the list stays empty.
 */
public class ImageSource {
    public static final List<Item> images = new ArrayList<>();

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static final String NEWEST_FIRST = MediaStore.Images.Media.DATE_ADDED + " DESC";

    /** One item per album: the album's newest image, its name and its bucket id. */
    public static void loadImages(Context context) {
        load(context, null, null, true);
    }

    public static void loadBucket(Context context, int bucketId) {
        load(context, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{String.valueOf(bucketId)}, false);
    }

    public static void loadAll(Context context) {
        load(context, null, null, false);
    }

    private static void load(Context context, String selection, String[] args, boolean coversOnly) {
        images.clear();
        Set<Integer> buckets = new HashSet<>();
        try (Cursor cursor = context.getContentResolver().query(IMAGES, COLUMNS, selection, args, NEWEST_FIRST)) {
            while (cursor != null && cursor.moveToNext()) {
                int bucket = cursor.getInt(1);
                if (buckets.add(bucket) || !coversOnly) {
                    images.add(new Item(cursor.getLong(0), cursor.getString(2), bucket));
                }
            }
        } catch (SecurityException e) {
            // no read permission: no images
            images.clear();
        }
    }

    public static class Item {
        private final long id;
        private final String categoryName;
        private final int position;

        Item(long id, String categoryName, int position) {
            this.id = id;
            this.categoryName = categoryName;
            this.position = position;
        }

        /** The MediaStore _ID of the image. */
        public long getId() {
            return id;
        }

        /** The image's content URI, as the fetchers load it. */
        public String getSource() {
            return ContentUris.withAppendedId(IMAGES, id).toString();
        }

        public String getImageData() {
            return getSource();
        }

        /** The album (bucket) name. */
        public String getCategoryName() {
            return categoryName;
        }

        /** The album's bucket id. */
        public int getPosition() {
            return position;
        }
    }
}
