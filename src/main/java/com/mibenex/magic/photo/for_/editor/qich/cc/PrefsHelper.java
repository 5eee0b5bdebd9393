/*
 * Reads and writes three values in the default SharedPreferences, each keyed by a resource string:
 * an int mode that defaults to 2, an int level that defaults to 12, and a boolean flag that
 * defaults to false. resolveSavedCount combines them into the code ImageGridActivity uses to pick
 * its ad request. resetSettings puts mode and level back to their defaults.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.R;

public class PrefsHelper {
    public static int getSavedMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(context.getString(R.style.TextAppearance_AppCompat_Body2), 2);
    }

    /**
     * Writes the level that resolveSavedCount reads and returns.
     */
    public static void setSavedCount(Context context, int level) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(R.style.TextAppearance_AppCompat), level);
        editor.apply();
    }

    public static void setSavedFlag(Context context, boolean flag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.style.TextAppearance_AppCompat_Body1), flag);
        editor.apply();
    }

    public static void setSavedMode(Context context, int mode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(R.style.TextAppearance_AppCompat_Body2), mode);
        editor.apply();
    }

    public static boolean getSavedFlag(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.style.TextAppearance_AppCompat_Body1), false);
    }

    /**
     * commit writes synchronously, unlike the apply calls above, so the defaults are stored when
     * it returns; the flag is left unchanged.
     */
    public static void resetSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(R.style.TextAppearance_AppCompat_Body2), 2);
        editor.putInt(context.getString(R.style.TextAppearance_AppCompat), 12);
        editor.commit();
    }

    /**
     * A level of 12 gives -10, and so does the flag set to true with mode 2; every other case
     * returns the level itself. For example, level 10 gives 10, which initAdView turns into a
     * standard request, and level 3 gives 3, which becomes a non-personalized one.
     */
    public static int resolveSavedCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usingDefault = preferences.getBoolean(context.getString(R.style.TextAppearance_AppCompat_Body1), false);
        int savedLevel = preferences.getInt(context.getString(R.style.TextAppearance_AppCompat), 12);
        int savedMode = preferences.getInt(context.getString(R.style.TextAppearance_AppCompat_Body2), 2);

        if (savedLevel == 12) {
            return -10;
        } else if (usingDefault && savedMode == 2) {
            return -10;
        } else if (usingDefault) {
            return savedLevel;
        } else {
            return savedLevel;
        }
    }

}
