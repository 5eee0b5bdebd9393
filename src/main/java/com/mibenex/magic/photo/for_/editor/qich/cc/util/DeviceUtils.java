package com.mibenex.magic.photo.for_.editor.qich.cc.util;

// SKELETON (to be replaced).

public class DeviceUtils {
    public static boolean hasHoneycomb() { throw new UnsupportedOperationException(); }
    public static boolean hasJellyBean() { throw new UnsupportedOperationException(); }
    public static boolean canLoadWhileFlinging() { throw new UnsupportedOperationException(); }
}
