/*
 * Stand-in for Umeng's analytics agent. The served com.umeng.umsdk:analytics 8.0.0 (with its
 * common 2.0.0) fails under Robolectric: its bytecode has no stack map frames, and once
 * instrumented it throws VerifyError. This logs the page sessions the app opens and closes;
 * nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "session start " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "session end " + context.getClass().getName());
    }
}
