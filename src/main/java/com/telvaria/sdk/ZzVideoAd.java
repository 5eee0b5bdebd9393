/*
 * Per-placement video ad handle: load it, check isAdPlayable, then playAd; listeners can be set,
 * added, removed or cleared.
 */
package com.telvaria.sdk;

import android.content.Context;

public interface ZzVideoAd {


    boolean isAdPlayable();

    void load();

    void load(AdRequest request);

    void setSUD(String sud);

    void playAd(Context context);

    void setListener(ZzVideoAdListener listener);

    void addListener(ZzVideoAdListener listener);

    void removeListener(ZzVideoAdListener listener);

    void clearListener();
}
