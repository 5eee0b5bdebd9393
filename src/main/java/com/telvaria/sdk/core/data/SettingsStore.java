/*
 * Collects settings writes into one shared editor until save is called. putString opens the editor
 * on first use and stages the value. save applies the batch and drops the editor, so the next
 * putString starts a fresh one. Both are synchronized on the class, so calls from different
 * threads stage into the same batch.
 */
package com.telvaria.sdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video SDK's settings in SharedPreferences: putString stages a value, save writes the staged
 * values.
 */
public final class SettingsStore {
    private static final String FILE = "telvaria_sdk_settings";
    private static SharedPreferences.Editor editor;

    private SettingsStore() {
    }

    public static synchronized void putString(Context context, String key, String value) {
        if (editor == null) {
            editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        }
        editor.putString(key, value);
    }

    public static synchronized void save(Context context) {
        if (editor != null) {
            editor.apply();
            // Cleared so later puts open a new editor instead of reusing one that has already been
            // applied.
            editor = null;
        }
    }
}
