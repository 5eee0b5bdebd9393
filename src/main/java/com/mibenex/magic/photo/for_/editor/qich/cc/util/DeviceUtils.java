package com.mibenex.magic.photo.for_.editor.qich.cc.util;

import android.os.Build;

/** Platform-version checks for the grid and pager screens. */
public class DeviceUtils {
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Decoding keeps up with a fling from Honeycomb on, so loading is not paused then. */
    public static boolean canLoadWhileFlinging() {
        return hasHoneycomb();
    }
}
