/*
 * Connects the Facebook ads SDK to the obridor mediation adapter contract for banner,
 * interstitial, rewarded video and native ads. Each load method stores the caller's listener in a
 * field, checks the context and placement id, and builds a new SDK ad object on the application
 * context. It then attaches a listener that forwards SDK events to the stored mediation listener
 * and starts the load. Later show and getView calls act on the ad object kept from the last load.
 * A static flag set by initialize is shared by all instances, but only native loading checks it.
 */
package com.calnevio.ads.mediation.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.obridor.ads.AbstractAdapter;
import com.obridor.ads.AdRequest;
import com.obridor.ads.AdSize;
import com.obridor.ads.IAdapterListener;
import com.obridor.ads.mediation.MediationBannerListener;
import com.obridor.ads.mediation.MediationInterstitialListener;
import com.obridor.ads.mediation.MediationNativeAdAdapter;
import com.obridor.ads.mediation.MediationNativeAdListener;
import com.obridor.ads.mediation.NativeAdWrapper;
import com.obridor.ads.reward.RewardItem;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdListener;

/**
 * One instance holds at most one ad object per format. Loading a format again overwrites that
 * format's field, so show and getView act on the latest load.
 */
public final class FacebookAdapter extends AbstractAdapter implements MediationNativeAdAdapter {

    private static final String TAG = "FacebookAdapter";

    private static final String VERSION = "2.0.1";

    /**
     * Static, so any instance's initialize call marks every instance as initialized. No shown code
     * sets it back to false.
     */
    private static boolean initialed = false;

    /**
     * The SDK callbacks read these fields when an event fires, not when the ad was created.
     * Nulling them in onDestroy therefore silences any callbacks that arrive later.
     */
    private MediationInterstitialListener mInterstitialListener;
    private MediationBannerListener mBannerListener;
    private MediationRewardedVideoAdListener mRewardedListener;
    private MediationNativeAdListener mMediationNativeAdListener;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardVideoAd;

    /**
     * Set only when a native load succeeds, and stays until the next success or onDestroy.
     */
    private FacebookNativeAdWrapper mNativeAdWrapper;

    /**
     * Static factory that gives the same result as the named constructor.
     */
    public static AbstractAdapter startAdapter(String name) {
        return new FacebookAdapter(name);
    }

    public FacebookAdapter(String name) {
        super(name);
    }

    /**
     * With no name given, the fully qualified class name is passed to the superclass as the
     * adapter name.
     */
    public FacebookAdapter() {
        super("com.calnevio.ads.mediation.facebook.FacebookAdapter");
    }

    /**
     * Listeners are cleared before any SDK object is destroyed, so nothing is forwarded during
     * teardown. The banner and native fields are nulled, so getView and getNativeAdWrapper return
     * null afterwards. The interstitial and rewarded fields keep their destroyed objects.
     */
    @Override
    public void onDestroy() {
        // callback 接口
        mInterstitialListener = null;
        mBannerListener = null;
        mRewardedListener = null;
        mMediationNativeAdListener = null;

        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }

        if (mNativeAdWrapper != null) {
            mNativeAdWrapper.destroy();
            mNativeAdWrapper = null;
        }
    }

    /**
     * No SDK work is done here. The context and appkey are ignored, the shared flag is set, and
     * success is reported synchronously to a non-null listener.
     */
    @Override
    public void initialize(Context context, String appkey, IAdapterListener listener) {
        initialed = true;

        if (listener != null) {
            listener.onInitializationSucceeded(this);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either makes the request invalid.
     */
    private static boolean isValidRequestParameters(Context context, String placementId) {
        return context != null && !TextUtils.isEmpty(placementId);
    }

    /**
     * Native loading checks its listener first, then its parameters, then the shared initialized
     * flag. Failures here report code 1, while the other formats report -1 for bad parameters.
     */
    @Override
    public void loadNativeAd(Context context, String placementId, MediationNativeAdListener mediationNativeAdListener, AdRequest adRequest) {
        Log.i(TAG, "loadNativeAd: " + placementId);

        // With no listener there is nobody to tell about the result, so the call only logs and
        // creates no ad.
        if (mediationNativeAdListener == null) {
            Log.i(TAG, "Invalid parameter");
            return;
        }

        if (context == null || TextUtils.isEmpty(placementId)) {
            mediationNativeAdListener.onAdFailedToLoad(this, 1, "Invalid parameter");
            return;
        }

        if (!initialed) {
            Log.i(TAG, "uninitialized");
            mediationNativeAdListener.onAdFailedToLoad(this, 1, "uninitialized");
            return;
        }

        // The listener is stored only after every check passes. The other formats store it before
        // validating.
        mMediationNativeAdListener = mediationNativeAdListener;

        // The SDK ad is built on the application context rather than the caller's context.
        final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context.getApplicationContext(), placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i(TAG, "onError: " + adError.getErrorCode() + " " + adError.getErrorMessage());
                if (mMediationNativeAdListener != null) {
                    mMediationNativeAdListener.onAdFailedToLoad(FacebookAdapter.this, adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(TAG, "onAdLoaded: ");
                // The wrapper exists only after a successful load, so getNativeAdWrapper returns
                // null until this callback fires.
                mNativeAdWrapper = new FacebookNativeAdWrapper(nativeAd);
                if (mMediationNativeAdListener != null) {
                    mMediationNativeAdListener.onAdLoaded(FacebookAdapter.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i(TAG, "onAdClicked: ");
                if (mMediationNativeAdListener != null) {
                    mMediationNativeAdListener.onAdClicked(FacebookAdapter.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i(TAG, "onLoggingImpression: ");
                // The SDK's impression event is reported to the mediation layer as the ad being
                // shown.
                if (mMediationNativeAdListener != null) {
                    mMediationNativeAdListener.onAdShown(FacebookAdapter.this);
                }
            }
        });

        nativeAd.loadAd();
    }

    @Override
    public NativeAdWrapper getNativeAdWrapper() {
        return mNativeAdWrapper;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isInitialized() {
        return initialed;
    }

    /**
     * Storing the listener before validation lets an invalid request report failure through it,
     * with code -1.
     */
    @Override
    public void loadInterstitialAd(Context context, String placementId, MediationInterstitialListener mediationInterstitialListener, AdRequest adRequest) {
        mInterstitialListener = mediationInterstitialListener;

        if (!isValidRequestParameters(context, placementId)) {
            Log.i(TAG, "loadInterstitialAd: is invalid request parameters: ");
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdFailedToLoad(this, -1, "parameters is null");
            }
            return;
        }

        // Any earlier SDK interstitial is destroyed before the field is overwritten, so only one
        // is held at a time.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        mInterstitialAd = new InterstitialAd(context.getApplicationContext(), placementId);
        mInterstitialAd.setAdListener(new InterstitialListener());
        Log.i(TAG, "load: ");
        mInterstitialAd.loadAd();
    }

    @Override
    public boolean isVideoAdLoaded() {
        // True only when an ad object exists and the SDK says it has loaded. Before any load, or
        // after a failed one, this is false.
        return mRewardVideoAd != null && mRewardVideoAd.isAdLoaded();
    }

    @Override
    public void loadVideoAd(Context context, String placementId, AdRequest adRequest, MediationRewardedVideoAdListener mediationRewardedVideoAdListener) {
        mRewardedListener = mediationRewardedVideoAdListener;

        if (!isValidRequestParameters(context, placementId)) {
            Log.i(TAG, "loadVideoAd: is invalid request parameters");
            if (mRewardedListener != null) {
                mRewardedListener.onAdFailedToLoad(this, -1, "parameters is null");
            }
            return;
        }

        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
        mRewardVideoAd = new RewardedVideoAd(context.getApplicationContext(), placementId);
        mRewardVideoAd.setAdListener(new RewardedVideoListener());

        // If the new object already reports loaded, success is sent right away and loadAd is
        // skipped. Otherwise the SDK's onAdLoaded callback reports success once loading completes.
        if (mRewardVideoAd.isAdLoaded()) {
            if (mRewardedListener != null) {
                mRewardedListener.onAdLoaded(this);
            }
        } else {
            mRewardVideoAd.loadAd();
        }
    }

    @Override
    public void loadBannerAd(Context context, String placementId, MediationBannerListener mediationBannerListener, AdRequest adRequest, AdSize adSize) {
        mBannerListener = mediationBannerListener;

        if (!isValidRequestParameters(context, placementId)) {
            Log.i(TAG, "loadBannerAd: is invalid request parameters");
            if (mBannerListener != null) {
                mBannerListener.onAdFailedToLoad(this, -1, "parameters is null");
            }
            return;
        }

        // The mediation size is mapped to an SDK size before the view is built, because AdView
        // takes its size in the constructor.
        com.facebook.ads.AdSize facebookAdSize = getAdSize(adSize);

        // getView returns this view as soon as it is assigned, whether or not loading has
        // finished.
        mAdView = new AdView(context.getApplicationContext(), placementId, facebookAdSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (mBannerListener != null) {
                    mBannerListener.onAdFailedToLoad(FacebookAdapter.this, adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (mBannerListener != null) {
                    mBannerListener.onAdLoaded(FacebookAdapter.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (mBannerListener != null) {
                    mBannerListener.onAdClicked(FacebookAdapter.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i(TAG, "onLoggingImpression: ");
                if (mBannerListener != null) {
                    mBannerListener.onAdImpression(FacebookAdapter.this);
                }
            }
        });

        Log.i(TAG, "loadAd: ...");
        mAdView.loadAd();
    }

    /**
     * Only MEDIUM maps to the 250-high rectangle. Every other value, including null, falls through
     * to the 50-high banner. For example, null == AdSize.MEDIUM is false, so BANNER_HEIGHT_50 is
     * returned.
     */
    private com.facebook.ads.AdSize getAdSize(AdSize adSize) {
        if (adSize == AdSize.MEDIUM) {
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        }

        return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
    }

    /**
     * The placement id is ignored. show is called on whatever interstitial object exists, without
     * checking whether it loaded, and the display is reported later through onAdShow.
     */
    @Override
    public void showInterstitialAd(String placementId) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    /**
     * The placement id is ignored. When an ad is ready, onAdOpened is sent right after show()
     * returns rather than from an SDK callback. onVideoStarted follows later from the SDK's
     * impression event.
     */
    @Override
    public void showVideoAd(String placementId) {
        if (mRewardVideoAd != null && mRewardVideoAd.isAdLoaded()) {
            mRewardVideoAd.show();
            if (mRewardedListener != null) {
                mRewardedListener.onAdOpened(this);
            }
        } else {
            // No ad ready: report an immediate open and close
            if (mRewardedListener != null) {
                mRewardedListener.onAdOpened(this);
                mRewardedListener.onAdClosed(this);
            }
        }
    }

    /**
     * The placement id is ignored. This returns the last banner view, or null before any banner
     * load or after onDestroy.
     */
    @Override
    public View getView(String placementId) {
        return mAdView;
    }

    /**
     * Forwards SDK interstitial events to the stored interstitial listener. Displayed maps to
     * onAdShow, dismissed maps to onAdClosed, and impressions are only logged.
     */
    private class InterstitialListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.i(TAG, "onInterstitialDisplayed: ");

            if (mInterstitialListener != null) {
                mInterstitialListener.onAdShow(FacebookAdapter.this);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.i(TAG, "onInterstitialDismissed: ");

            if (mInterstitialListener != null) {
                mInterstitialListener.onAdClosed(FacebookAdapter.this);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.i(TAG, "onError: " + adError.getErrorMessage());
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdFailedToLoad(FacebookAdapter.this, adError.getErrorCode(), adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.i(TAG, "onAdLoaded: ");
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdLoaded(FacebookAdapter.this);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.i(TAG, "onAdClicked: ");
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdClicked(FacebookAdapter.this);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // No impression callback is sent for interstitials. The show event comes from
            // onInterstitialDisplayed instead.
            Log.i(TAG, "onLoggingImpression: ");
        }
    }

    /**
     * Forwards SDK rewarded-video events to the stored rewarded listener. It turns completion into
     * an end-of-video plus a reward, and the impression into a video start.
     */
    private class RewardedVideoListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoCompleted() {
            // onVideoEnded is sent before onRewarded, so listeners see the video end before the
            // reward arrives.
            if (mRewardedListener != null) {
                mRewardedListener.onVideoEnded(FacebookAdapter.this);
                mRewardedListener.onRewarded(FacebookAdapter.this, new FacebookReward());
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.i(TAG, "onLoggingImpression: ");

            if (mRewardedListener != null) {
                // The impression event stands in for the start of playback, because the SDK
                // listener has no separate start callback here.
                mRewardedListener.onVideoStarted(FacebookAdapter.this);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (mRewardedListener != null) {
                // Every SDK error is reported as a load failure, whatever stage it occurs in.
                mRewardedListener.onAdFailedToLoad(FacebookAdapter.this, adError.getErrorCode(), adError.getErrorMessage());
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            if (mRewardedListener != null) {
                mRewardedListener.onAdClosed(FacebookAdapter.this);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (mRewardedListener != null) {
                mRewardedListener.onAdLoaded(FacebookAdapter.this);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (mRewardedListener != null) {
                mRewardedListener.onAdClicked(FacebookAdapter.this);
            }
        }
    }

    /**
     * Static, so the wrapper holds only the SDK native ad and no reference to the adapter. Each
     * getter maps one SDK field into the mediation's native shape.
     */
    private static class FacebookNativeAdWrapper extends NativeAdWrapper {
        private NativeAd mNativeAd;

        public FacebookNativeAdWrapper(NativeAd nativeAd) {
            mNativeAd = nativeAd;
        }

        @Override
        public String getAdTitle() {
            return mNativeAd.getAdTitle();
        }

        @Override
        public com.obridor.ads.NativeAd.Image getCoverImage() {
            NativeAd.Image image = mNativeAd.getAdCoverImage();
            // A missing cover, or one with a null or empty URL, is returned as null rather than as
            // an image with no source.
            if (image == null || TextUtils.isEmpty(image.getUrl())) {
                return null;
            }

            return new com.obridor.ads.NativeAd.Image(image.getUrl(), image.getWidth(), image.getHeight());
        }

        @Override
        public String getAdBody() {
            return mNativeAd.getAdBody();
        }

        @Override
        public com.obridor.ads.NativeAd.Image getAdIcon() {
            // Like the cover image, a missing icon is returned as null.
            if (mNativeAd.getAdIcon() == null) {
                return null;
            }
            // Unlike the cover image, an icon with an empty URL is still wrapped.
            return new com.obridor.ads.NativeAd.Image(mNativeAd.getAdIcon().getUrl(), mNativeAd.getAdIcon().getWidth(), mNativeAd.getAdIcon().getHeight());
        }

        @Override
        public String getCallToAction() {
            return mNativeAd.getAdCallToAction();
        }

        @Override
        public String getSocialContext() {
            return mNativeAd.getAdSocialContext();
        }

        @Override
        public String getAdChoicesUrl() {
            // Any exception, including a missing AdChoices icon, is caught and printed, and an
            // empty string is returned instead.
            try {
                return mNativeAd.getAdChoicesIcon().getUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public com.obridor.ads.NativeAd.Image getAdChoicesImage() {
            try {
                // If the icon is null, reading its URL throws, and the catch below turns that into
                // a null result.
                NativeAd.Image image = mNativeAd.getAdChoicesIcon();
                return new com.obridor.ads.NativeAd.Image(image.getUrl(), image.getWidth(), image.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public Object[] getNativeAdObject() {
            // Hands the raw SDK ad to callers as a one-element array, for rendering that needs
            // SDK-specific access.
            return new Object[]{mNativeAd};
        }

        @Override
        public void registerViewForInteraction(View view) {
            mNativeAd.registerViewForInteraction(view);
        }

        /**
         * The field is nulled after the first call, so calling destroy again does nothing.
         */
        public void destroy() {
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        }
    }

    /**
     * The reward carries an empty type and a zero amount, because the SDK completion callback
     * supplies no reward details to pass on.
     */
    private class FacebookReward implements RewardItem {

        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 0;
        }
    }
}
