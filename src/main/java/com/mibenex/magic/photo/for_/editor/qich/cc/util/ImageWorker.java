/*
 * Loads images into ImageViews with a memory-cache lookup first, then a background Task on a
 * shared executor. On a miss, loadImage cancels the view's other load, puts an AsyncDrawable that
 * points weakly to the new Task into the view, and queues it. The Task waits while work is paused,
 * tries the disk cache, then processBitmap, caches any result, and posts finish to the main
 * thread, which shows the image only if the view still points to that Task. loadImage reads
 * imageCache directly, so addImageCache must be called first.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews: from the memory cache at once, else on a background thread (disk
 * cache, then {@link #processBitmap}) with the loading image shown meanwhile. A view that is given
 * other data drops its older load.
 */
public abstract class ImageWorker {
    public interface ImageWorkerListener {
        /** Called on the UI thread when a load ends; false if no image was set. */
        void onLoadFinished(boolean success);
    }

    private static final int FADE_IN_TIME = 200;
    /**
     * Static, so every worker shares these two threads: at most two loads decode at once, and
     * cache clear, flush and close wait in the same queue behind them.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean fadeIn = true;
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;

    protected ImageWorker(Context context) {
        // The application context, so a worker kept by a screen holds no Activity.
        this.context = context.getApplicationContext();
    }

    /** Decodes the image for data on a background thread; null if it can't. */
    protected abstract Bitmap processBitmap(Object data);

    /** The cache key of data. */
    protected String cacheKey(Object data) {
        // The key for both caches and for spotting a repeated load; ImageFetcher adds the image
        // size to it.
        return String.valueOf(data);
    }

    public void loadImage(Object data, ImageView view) {
        loadImage(data, view, null);
    }

    public void loadImage(Object data, ImageView view, ImageWorkerListener listener) {
        String key = cacheKey(data);
        // A memory hit is shown at once, and the listener hears true before loadImage returns.
        BitmapDrawable value = imageCache.getBitmapFromMemCache(key);
        if (value != null) {
            view.setImageDrawable(value);
            if (listener != null) {
                listener.onLoadFinished(true);
            }
        } else if (cancelPotentialWork(key, view)) {
            Task task = new Task(data, key, view, listener);
            // The placeholder goes in before the task is queued, because taskOf(view) finds the
            // task through it; attachedView depends on that link.
            view.setImageDrawable(new AsyncDrawable(context.getResources(), loadingBitmap, task));
            EXECUTOR.execute(task);
        }
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        imageCache = ImageCache.getInstance(fragmentManager, params);
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** true: loads not yet decoded end without an image (the screen is going away). */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Pausing is lifted so that tasks waiting in run wake up, see the exit flag and end
        // without decoding.
        setPauseWork(false);
    }

    /** true: loads wait before decoding until set false again. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void clearCache() {
        // Run on the executor so the file deletes stay off the UI thread.
        EXECUTOR.execute(imageCache::clearCache);
    }

    public void flushCache() {
        EXECUTOR.execute(imageCache::flush);
    }

    public void closeCache() {
        EXECUTOR.execute(imageCache::close);
    }

    /** Stops the load running for this view, if any. */
    public static void cancelWork(ImageView view) {
        Task task = taskOf(view);
        if (task != null) {
            task.cancel();
        }
    }

    /** false if the view already loads this key; else cancels the view's other load. */
    private static boolean cancelPotentialWork(String key, ImageView view) {
        Task task = taskOf(view);
        // A finished task is ignored, so the same key can be loaded again.
        if (task != null && !task.done) {
            if (task.key.equals(key)) {
                return false;
            }
            task.cancel();
        }
        return true;
    }

    private static Task taskOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).task.get() : null;
    }

    /** The loading image, standing in the view for its load. */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable alone does not keep a task alive; the executor holds it while it
         * is queued or running.
         */
        final WeakReference<Task> task;

        AsyncDrawable(Resources res, Bitmap bitmap, Task task) {
            super(res, bitmap);
            this.task = new WeakReference<>(task);
        }
    }

    private class Task implements Runnable {
        final Object data;
        final String key;
        final WeakReference<ImageView> viewRef;
        final ImageWorkerListener listener;
        volatile boolean cancelled;
        /**
         * Only set in finish, which runs on the main thread.
         */
        boolean done;

        Task(Object data, String key, ImageView view, ImageWorkerListener listener) {
            this.data = data;
            this.key = key;
            this.viewRef = new WeakReference<>(view);
            this.listener = listener;
        }

        void cancel() {
            cancelled = true;
            // Wakes a task paused in run so it sees the flag, stops waiting and skips decoding.
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /** The view, while it still waits for this load. */
        ImageView attachedView() {
            ImageView view = viewRef.get();
            // For example, if a list cell was given a new item, its drawable now belongs to
            // another task, so this returns null.
            return view != null && taskOf(view) == this ? view : null;
        }

        boolean wanted() {
            return !cancelled && !exitTasksEarly && attachedView() != null;
        }

        @Override
        public void run() {
            synchronized (pauseLock) {
                // A loop, because a wake-up may come while work is still paused; an interrupt
                // counts as a cancel.
                while (pauseWork && !cancelled) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        cancelled = true;
                    }
                }
            }
            // wanted is checked before the disk read and again before processBitmap, so a load
            // cancelled in between skips the costlier decode.
            Bitmap bitmap = wanted() ? imageCache.getBitmapFromDiskCache(key) : null;
            if (bitmap == null && wanted()) {
                bitmap = processBitmap(data);
            }
            CacheableDrawable drawable = null;
            // A bitmap is cached even when no view wants it any more, so the work is not lost.
            if (bitmap != null) {
                drawable = new CacheableDrawable(context.getResources(), bitmap);
                imageCache.addBitmapToCache(key, drawable);
            }
            final CacheableDrawable result = drawable;
            // Posted even when there is no bitmap, so finish runs once per task and the listener
            // always hears back.
            mainHandler.post(() -> finish(result));
        }

        private void finish(CacheableDrawable result) {
            done = true;
            // A cancelled load, or one whose view moved on, shows nothing, and its listener gets
            // false.
            ImageView view = cancelled || exitTasksEarly ? null : attachedView();
            if (result != null && view != null) {
                if (fadeIn) {
                    // Fades from transparent to the image over FADE_IN_TIME, 200 ms.
                    TransitionDrawable fade = new TransitionDrawable(
                            new Drawable[]{new ColorDrawable(Color.TRANSPARENT), result});
                    view.setImageDrawable(fade);
                    fade.startTransition(FADE_IN_TIME);
                } else {
                    view.setImageDrawable(result);
                }
            }
            if (listener != null) {
                listener.onLoadFinished(result != null && view != null);
            }
        }
    }
}
