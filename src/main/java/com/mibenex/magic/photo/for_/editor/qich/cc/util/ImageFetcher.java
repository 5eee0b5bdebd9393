package com.mibenex.magic.photo.for_.editor.qich.cc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes local images (a content:// or file:// URI string, or a path) through the ContentResolver,
 * sampled down to the smallest power of two that still covers the image size on both sides.
 */
public class ImageFetcher extends ImageWorker {
    private volatile int imageSize;

    public ImageFetcher(Context context, int imageSize) {
        super(context);
        setImageSize(imageSize);
    }

    /** The cell size (width = height) the next loads decode for. */
    public void setImageSize(int size) {
        imageSize = size;
    }

    /** A bitmap is cached per size, since each size decodes its own. */
    @Override
    protected String cacheKey(Object data) {
        return data + "@" + imageSize;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Uri uri = Uri.parse(String.valueOf(data));
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(String.valueOf(data)));
        }
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int size = imageSize;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
