package com.obridor.ads.integration;

import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Transport decoding of server answers ("z"=1 bodies and isz=1 responses) and device checks.
 */
public final class Decryptor {

    private Decryptor() {
    }

    /**
     * The server sends these parts Base64 encoded (UTF-8 text inside).
     */
    public static String decrypt(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shown, attached to a window and with a non-empty part on screen.
     */
    public static boolean isViewVisible(View view) {
        Rect rect = new Rect();
        return view != null && view.isShown() && view.getWindowToken() != null
                && view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }
}
