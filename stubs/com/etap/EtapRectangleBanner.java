/*
 * Stand-in for the Etap ad network SDK's 300x250 banner (an ad service, not rebuilt): its view, which
 * clean takes out of its parent.
 */
package com.etap;

import android.view.View;
import android.view.ViewGroup;

public class EtapRectangleBanner {
    private final View view;

    EtapRectangleBanner(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void clean() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
