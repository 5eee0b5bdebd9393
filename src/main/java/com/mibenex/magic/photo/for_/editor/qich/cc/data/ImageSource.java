package com.mibenex.magic.photo.for_.editor.qich.cc.data;

// SKELETON (to be replaced): the members the grid screens call, so the app compiles.

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ImageSource {
    public static final List<Item> images = new ArrayList<>();
    public static void loadImages(Context context) { throw new UnsupportedOperationException(); }
    public static void loadBucket(Context context, int bucketId) { throw new UnsupportedOperationException(); }
    public static void loadAll(Context context) { throw new UnsupportedOperationException(); }

    public static class Item {
        public long getId() { throw new UnsupportedOperationException(); }
        public String getSource() { throw new UnsupportedOperationException(); }
        public String getImageData() { throw new UnsupportedOperationException(); }
        public String getCategoryName() { throw new UnsupportedOperationException(); }
        public int getPosition() { throw new UnsupportedOperationException(); }
    }
}
