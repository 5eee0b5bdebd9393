package com.mibenex.magic.photo.for_.editor.qich.cc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Decoded images by key: a memory cache, and a disk copy of each under the app's cache folder.
 * One cache per FragmentManager, kept in a retained fragment, so the fragments of one screen share
 * it and it outlives a configuration change. The disk part is used while a fetcher has it open.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final LruCache<String, CacheableDrawable> memCache;
    private final File diskDir;
    private int users;

    public static class ImageCacheParams {
        private int memCacheSize = 5 * 1024; // KB
        private final File diskDir;

        /** name: the cache's folder under the app's cache directory. */
        public ImageCacheParams(Context context, String name) {
            diskDir = new File(context.getCacheDir(), name);
        }

        /** The memory cache's share of the app's maximum heap. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /** Keeps the cache across the host's recreation. */
    public static class RetainFragment extends Fragment {
        private ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    private ImageCache(ImageCacheParams params) {
        diskDir = params.diskDir;
        memCache = new LruCache<String, CacheableDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, CacheableDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheableDrawable oldValue, CacheableDrawable newValue) {
                oldValue.setCached(false);
            }
        };
    }

    /** The cache of this FragmentManager, created on first use, and opened for one more user. */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment holder = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new RetainFragment();
            fragmentManager.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
        }
        if (holder.cache == null) {
            holder.cache = new ImageCache(params);
        }
        synchronized (holder.cache) {
            holder.cache.users++;
        }
        return holder.cache;
    }

    public CacheableDrawable getBitmapFromMemCache(String key) {
        return memCache.get(key);
    }

    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        File file = diskFile(key);
        if (users > 0 && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                file.delete();
            }
        }
        return null;
    }

    public void addBitmapToCache(String key, CacheableDrawable value) {
        value.setCached(true);
        memCache.put(key, value);
        synchronized (this) {
            File file = diskFile(key);
            if (users > 0 && !file.exists() && (diskDir.isDirectory() || diskDir.mkdirs())) {
                // written aside, then renamed, so a cut-off write never stands as a copy
                File part = new File(diskDir, file.getName() + ".part");
                Bitmap bitmap = value.getBitmap();
                try (OutputStream out = new FileOutputStream(part)) {
                    bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    part.delete();
                }
                part.renameTo(file);
            }
        }
    }

    /** Empties memory and disk. */
    public void clearCache() {
        memCache.evictAll();
        synchronized (this) {
            File[] files = diskDir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** Trims the disk copies to the disk cache size, dropping the oldest. */
    public synchronized void flush() {
        File[] files = diskDir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            long total = 0;
            for (File file : files) {
                total += file.length();
                if (total > DISK_CACHE_SIZE) {
                    file.delete();
                }
            }
        }
    }

    /** One user is done; after the last, the disk part is flushed and left alone until reopened. */
    public synchronized void close() {
        if (--users == 0) {
            flush();
        }
    }

    private File diskFile(String key) {
        try {
            return new File(diskDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
