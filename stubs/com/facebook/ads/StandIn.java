/*
 * Part of the stand-in for Facebook Audience Network (an ad service, not rebuilt): loads answer on
 * the main thread, with an error for an empty placement id, else loaded.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

final class StandIn {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    /** Answers a load of the placement on the main thread; runs loaded before the callback. */
    static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable loaded) {
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(ad, new AdError(1001, "No fill"));
            } else {
                loaded.run();
                listener.onAdLoaded(ad);
            }
        });
    }

    /** Logs the impression once the view is attached, and clicks when it is tapped. */
    static void track(final Ad ad, View view, final AdListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked(ad));
        if (view.isAttachedToWindow()) {
            MAIN.post(() -> listener.onLoggingImpression(ad));
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onLoggingImpression(ad);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
