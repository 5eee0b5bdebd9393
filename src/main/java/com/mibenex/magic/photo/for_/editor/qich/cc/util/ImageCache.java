package com.mibenex.magic.photo.for_.editor.qich.cc.util;

// SKELETON (to be replaced).

import android.content.Context;

public class ImageCache {
    public static class ImageCacheParams {
        public ImageCacheParams(Context context, String name) { throw new UnsupportedOperationException(); }
        public void setMemCacheSizePercent(float percent) { throw new UnsupportedOperationException(); }
    }
}
