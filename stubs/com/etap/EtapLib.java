/*
 * Stand-in for the Etap ad network SDK (an ad service, not rebuilt). init keeps the app key, and
 * load answers on the main thread: an empty unit id, or a load before init, gets an error;
 * otherwise the listener gets an ad object of the requested type built from the unit id: an
 * EtapBanner (320x50) or EtapRectangleBanner (300x250), an EtapInterstitial, or an EtapNative with
 * one Ad; a VIDEO load gets an EtapNative whose Ad's video creative is creative.mp4 beside this
 * file (a 2 s solid blue clip). Ad views report a shown ad once attached and clicks when tapped.
 */
package com.etap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class EtapLib {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appKey;
    private static boolean consent;

    private EtapLib() {
    }

    public static void init(Context context, String appKey, EtapAdConfig config) {
        EtapLib.appKey = appKey;
    }

    public static void grantConsent(Context context) {
        consent = true;
    }

    public static void revokeConsent(Context context) {
        consent = false;
    }

    public static void load(final EtapBuild build) {
        MAIN.post(() -> {
            if (appKey == null) {
                build.listener.onAdError(new AdError(1, "not initialized"));
            } else if (TextUtils.isEmpty(build.unitId)) {
                build.listener.onAdError(new AdError(3, "No Fill"));
            } else if (build.type == EtapAdType.Banner.BANNER_320X50.getType()) {
                build.listener.onAdLoadFinish(new EtapBanner(adView(build, 320, 50)));
            } else if (build.type == EtapAdType.Banner.MEDIUM_300X250.getType()) {
                build.listener.onAdLoadFinish(new EtapRectangleBanner(adView(build, 300, 250)));
            } else if (build.type == EtapAdType.INTERSTITIAL_320X480.getType()) {
                build.listener.onAdLoadFinish(new EtapInterstitial(build.listener));
            } else {
                build.listener.onAdLoadFinish(new EtapNative(build.listener, new Ad(build.unitId)));
            }
        });
    }

    /** A banner's view: a labelled box of the given size in dp. */
    private static View adView(EtapBuild build, int width, int height) {
        TextView view = new TextView(build.context);
        float dp = build.context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (width * dp), (int) (height * dp)));
        view.setText("Etap ad " + build.unitId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2E7D32);
        track(view, build.listener);
        return view;
    }

    /** Reports the ad shown when the view is attached, and clicked when it is tapped. */
    static void track(View view, final IAdListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked());
        if (view.isAttachedToWindow()) {
            MAIN.post(listener::onAdShowed);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShowed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
