package com.mibenex.magic.photo.for_.editor.qich.cc.util;

// SKELETON (to be replaced).

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableDrawable extends BitmapDrawable {
    public CacheableDrawable(Resources res, Bitmap bitmap) { super(res, bitmap); }
    public void setRecycling(boolean displayed) { throw new UnsupportedOperationException(); }
}
