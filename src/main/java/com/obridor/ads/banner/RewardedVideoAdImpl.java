/*
 * Public rewarded video ad that delegates every operation to a RewardedVideoController created for
 * its context and placement. Most calls are wrapped so that controller exceptions are printed
 * rather than thrown. loadAd rejects a null request first, and destroy also unregisters the
 * placement from the shared MobileAdsManager instance.
 */
package com.obridor.ads.banner;

import android.content.Context;

import com.obridor.ads.AdRequest;
import com.obridor.ads.RewardedVideoAd;
import com.obridor.ads.reward.RewardedVideoAdListener;

public final class RewardedVideoAdImpl implements RewardedVideoAd {
    private RewardedVideoController controller;
    private Context context;
    private RewardedVideoAdListener listener;
    private String placement;

    public RewardedVideoAdImpl(Context context, String placement) {
        this.context = context;
        this.placement = placement;
        // The controller is created once here and kept for the object's whole life; no other
        // method replaces it.
        this.controller = new RewardedVideoController(this.context, placement);
    }

    @Override
    public final void destroy(Context context) {
        try {
            // The manager removal comes first in the same try, so if it throws, the controller is
            // not destroyed.
            MobileAdsManager.InstanceHolder.instance.removeRewardedVideoAd(this.placement);
            this.controller.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final RewardedVideoAdListener getRewardedVideoAdListener() {
        // The listener is read from the controller, so this returns whatever listener the
        // controller currently holds.
        return this.controller.getListener();
    }

    @Override
    public final boolean isLoaded() {
        return this.controller.isLoaded();
    }

    @Override
    public final void loadAd(AdRequest adRequest) {
        // A null request is refused outside the try, so this one error reaches the caller while
        // load failures are only printed.
        if (adRequest == null) {
            throw new IllegalArgumentException("Params AdRequest can not be null");
        }
        try {
            this.controller.load(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void pause(Context context) {
        // The context argument is not passed on; pause and resume act only through the controller.
        try {
            this.controller.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void resume(Context context) {
        try {
            this.controller.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        // The listener is kept locally and also handed to the controller, which
        // getRewardedVideoAdListener reads.
        this.listener = rewardedVideoAdListener;
        this.controller.setListener(this.listener);
    }

    @Override
    public final void show() {
        // Failures to show are printed and not thrown, so the caller gets no signal that show
        // failed.
        try {
            this.controller.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
