package com.mibenex.magic.photo.for_.editor.qich.cc.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * A decoded image that counts the RecyclingImageViews showing it and the memory caches holding it.
 * Once it has been shown and neither holds it any more, its bitmap is recycled. The check runs on
 * the UI thread, so a drawable taken from the cache and shown in the same step is never recycled.
 */
public class CacheableDrawable extends BitmapDrawable {
    private int displayed;
    private int cached;
    private boolean shown;

    public CacheableDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** true: a RecyclingImageView now shows this drawable; false: one no longer shows it. */
    public void setRecycling(boolean isDisplayed) {
        synchronized (this) {
            displayed += isDisplayed ? 1 : -1;
            shown |= isDisplayed;
        }
        releaseIfUnused();
    }

    void setCached(boolean isCached) {
        synchronized (this) {
            cached += isCached ? 1 : -1;
        }
        releaseIfUnused();
    }

    private synchronized boolean unused() {
        return displayed <= 0 && cached <= 0 && shown && !getBitmap().isRecycled();
    }

    private void releaseIfUnused() {
        if (unused()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (unused()) {
                    getBitmap().recycle();
                }
            });
        }
    }
}
