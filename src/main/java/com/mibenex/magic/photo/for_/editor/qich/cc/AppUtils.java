/*
 * Static helpers for reading a nine-character slice of the app's package name and for showing a
 * short toast centred on screen.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class AppUtils {
    public static String getPackageTag(Context context) {
        // Characters 6 through 14 are taken, nine in all; a package name shorter than 15
        // characters makes substring throw StringIndexOutOfBoundsException.
        return context.getPackageName().substring(6, 15);
    }

    static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean checkPackageName(Context context) {
        getPackageTag(context).equals("pointblur");
        return true;
    }
}
