package com.mibenex.magic.photo.for_.editor.qich.cc.util;

// SKELETON (to be replaced).

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

public abstract class ImageWorker {
    public interface ImageWorkerListener {
        void onLoadFinished(boolean success);
    }

    protected ImageWorker(Context context) { }
    public static boolean cancelWork(ImageView view) { throw new UnsupportedOperationException(); }
    public void loadImage(Object data, ImageView view) { throw new UnsupportedOperationException(); }
    public void loadImage(Object data, ImageView view, ImageWorkerListener listener) { throw new UnsupportedOperationException(); }
    public void setLoadingImage(int resId) { throw new UnsupportedOperationException(); }
    public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) { throw new UnsupportedOperationException(); }
    public void setImageFadeIn(boolean fadeIn) { throw new UnsupportedOperationException(); }
    public void setExitTasksEarly(boolean exit) { throw new UnsupportedOperationException(); }
    public void setPauseWork(boolean pause) { throw new UnsupportedOperationException(); }
    public void clearCache() { throw new UnsupportedOperationException(); }
    public void flushCache() { throw new UnsupportedOperationException(); }
    public void closeCache() { throw new UnsupportedOperationException(); }
}
