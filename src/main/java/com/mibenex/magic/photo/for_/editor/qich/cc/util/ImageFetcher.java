package com.mibenex.magic.photo.for_.editor.qich.cc.util;

// SKELETON (to be replaced).

import android.content.Context;

public class ImageFetcher extends ImageWorker {
    public ImageFetcher(Context context, int imageSize) { super(context); }
    public void setImageSize(int size) { throw new UnsupportedOperationException(); }
}
