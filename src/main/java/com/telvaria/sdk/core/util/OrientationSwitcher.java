/*
 * Maps tilt readings from OrientationEventListener to one of three screen orientations. Readings
 * that fall in the gaps between the bands are ignored. The last orientation reported is kept, and
 * the listener hears only real changes.
 */
package com.telvaria.sdk.core.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the device's tilt into a screen orientation (portrait, landscape or reverse landscape)
 * and tells the listener each time it changes.
 */
public class OrientationSwitcher extends OrientationEventListener {

    public interface OrientationListener {
        void onChanged(int orientation);
    }

    private OrientationListener listener;
    /**
     * -1 matches no orientation constant used here, so the first recognised reading is always
     * reported.
     */
    private int current = -1;

    public OrientationSwitcher(Context context, int rate) {
        super(context, rate);
    }

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        int orientation;
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        } else if (degrees >= 340 || degrees <= 20) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 70 && degrees <= 110) {
            // Example: a reading of 90 falls in 70..110 and gives reverse landscape, while 270
            // gives landscape.
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 250 && degrees <= 290) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // Readings of 21..69, 111..249 and 291..339 keep the current orientation, so a device
            // held near a diagonal does not flip back and forth.
            return;
        }
        if (orientation != current) {
            current = orientation;
            if (listener != null) {
                listener.onChanged(orientation);
            }
        }
    }
}
