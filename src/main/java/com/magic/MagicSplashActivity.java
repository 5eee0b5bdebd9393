package com.magic;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in: the app calls initIcon once at start, but nothing in the project tells what icon it
 * sets up (no splash screen, launcher alias or icon resource refers to it), so it only logs.
 */
public final class MagicSplashActivity {

    private MagicSplashActivity() {
    }

    public static void initIcon(Activity activity) {
        Log.i("MagicSplashActivity", "initIcon: no icon setup for " + activity.getLocalClassName());
    }
}
