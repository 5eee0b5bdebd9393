/*
 * Connects a mediation framework's banner, interstitial, native and rewarded-video requests to the
 * Etap ad library and a separate video SDK, and turns each library callback into the matching
 * mediation listener call. Callers get an instance from startAdapter and call initialize, which
 * sets the static initialized flag. Every load method rejects requests while that flag is false.
 * Each format keeps its own listener field and loaded-object field, and the show and getter
 * methods read whatever the latest load stored there. onDestroy drops all listeners and releases
 * loaded objects, so later callbacks reach no listener.
 */
package com.obridor.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.etap.Ad;
import com.etap.AdError;
import com.etap.EtapAdType;
import com.etap.EtapBanner;
import com.etap.EtapBuild;
import com.etap.EtapInterstitial;
import com.etap.EtapLib;
import com.etap.EtapNative;
import com.etap.EtapRectangleBanner;
import com.etap.IAdListener;
import com.obridor.ads.AdRequest;
import com.obridor.ads.AdSize;
import com.obridor.ads.DefaultAdapter;
import com.obridor.ads.IAdapterListener;
import com.obridor.ads.NativeAd;
import com.obridor.ads.mediation.MediationBannerListener;
import com.obridor.ads.mediation.MediationInterstitialListener;
import com.obridor.ads.mediation.MediationNativeAdListener;
import com.obridor.ads.mediation.NativeAdWrapper;
import com.obridor.ads.reward.RewardItem;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.telvaria.sdk.AdResult;
import com.telvaria.sdk.ZzVideoAd;
import com.telvaria.sdk.ZzVideoAdListener;
import com.telvaria.sdk.ZzVideoAdsManager;
import com.telvaria.sdk.ZzVideoConfig;

import java.util.List;

public class ZzAdapter extends DefaultAdapter {
    /**
     * Application context, reassigned by initialize and by most load calls. showVideoAd passes it
     * to playAd, so playback uses whichever context the last call stored.
     */
    private Context context;


    MediationBannerListener bannerListener;
    EtapBanner banner;
    EtapRectangleBanner rectangleBanner;

    MediationInterstitialListener interstitialListener;
    EtapInterstitial interstitial;

    MediationRewardedVideoAdListener rewardedVideoListener;
    private ZzVideoAd videoAd;

    MediationNativeAdListener nativeAdListener;
    NativeAdWrapper nativeAdWrapper;


    /**
     * Uses the class's own fully qualified name as the adapter name.
     */
    private ZzAdapter() {
        super("com.obridor.ads.adapter.ZzAdapter");
    }

    private ZzAdapter(String adapterName) {
        super(adapterName);
    }

    /**
     * The constructors are private, so outside code creates instances only through this factory.
     * Each call returns a new adapter, but all of them share the static initialized flag.
     */
    public static ZzAdapter startAdapter(final String adapterName) {
        return new ZzAdapter(adapterName);
    }

    @Override
    public NativeAdWrapper getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    /**
     * Ignores placementId. The standard banner is checked before the rectangle banner, and null is
     * returned until a banner load has stored one of them.
     */
    @Override
    public View getView(String placementId) {

        if (banner != null) {
            return banner.getView();
        } else if (rectangleBanner != null) {
            return rectangleBanner.getView();
        }
        return null;
    }

    /**
     * Static, so one successful initialize counts for every instance. It is set only when init
     * returns without throwing, so after a failure the next initialize tries init again.
     */
    private static boolean initialized=false;
    @Override
    public void initialize(Context context, String appKey, IAdapterListener listener) {
        // Stored before the flag check, so even a repeat call refreshes the context.
        this.context = context.getApplicationContext();
        // A repeat call reports success at once and does not call init again, even when a
        // different appKey is passed.
        if (initialized){
            if (listener != null) {
                listener.onInitializationSucceeded(this);
            }
            return;
        }


        try {
            ZzVideoAdsManager.init(context,new ZzVideoConfig(appKey));
            if (listener != null) {
                listener.onInitializationSucceeded(this);
            }
            initialized=true;
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onInitializationFailed(this, -1);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isVideoAdLoaded() {
        // False before any video load. Otherwise the SDK decides whether the current video can
        // play.
        return videoAd != null && videoAd.isAdPlayable();
    }

    @Override
    public void loadBannerAd(Context context, String adUnitId, MediationBannerListener listener,
                             AdRequest request, AdSize adSize) {
        // A null context and an empty unit id both fail with code 1, and this check runs before
        // the initialization check.
        if (context == null || TextUtils.isEmpty(adUnitId)) {
            listener.onAdFailedToLoad(this, 1, "uninitialized");
            return;
        }
        if (!initialized) {
            listener.onAdFailedToLoad(this, 1, "uninitialized");
            return;
        }
        this.context = context.getApplicationContext();
        // A new banner load replaces the listener, so callbacks from an earlier request that is
        // still running go to the newest listener.
        bannerListener = listener;
        // Only AdSize.MEDIUM maps to the 300x250 type. Every other size, null included, falls back
        // to 320x50.
        EtapLib.load(new EtapBuild.Builder(context, adUnitId, adSize == AdSize.MEDIUM ?
                EtapAdType.Banner.MEDIUM_300X250.getType() : EtapAdType.Banner.BANNER_320X50.getType(), new IAdListener() {
            @Override
            public void onAdClicked() {
                if (bannerListener != null) {
                    bannerListener.onAdClicked(ZzAdapter.this);
                }
            }

            @Override
            public void onAdClosed() {
                if (bannerListener != null) {
                    bannerListener.onAdClosed(ZzAdapter.this);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                if (bannerListener != null) {
                    bannerListener.onAdFailedToLoad(ZzAdapter.this, adError.getErrorCode(), adError.getMsg());
                }
            }

            @Override
            public void onAdLoadFinish(Object result) {
                // A null result reports nothing, so the caller receives neither a loaded nor a
                // failed callback.
                if (result == null) {
                    return;
                }

                // The type of the returned object, not the requested size, decides which field is
                // filled. getView reads banner before rectangleBanner.
                if (result instanceof EtapBanner) {
                    banner = (EtapBanner) result;
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded(ZzAdapter.this);
                    }
                } else if (result instanceof EtapRectangleBanner) {
                    // The rectangle banner is stored only while a listener is attached. The
                    // standard banner branch above stores it first and checks the listener
                    // afterwards.
                    if (bannerListener != null) {
                        rectangleBanner = (EtapRectangleBanner) result;
                        bannerListener.onAdLoaded(ZzAdapter.this);
                    }
                } else if (bannerListener != null) {
                    bannerListener.onAdFailedToLoad(ZzAdapter.this, -1, "unknown");
                }
            }

            @Override
            public void onAdShowed() {
                // For banners, a show is forwarded as an impression. Interstitials forward it as
                // onAdShow and native ads as onAdShown.
                if (bannerListener != null) {
                    bannerListener.onAdImpression(ZzAdapter.this);
                }
            }
        }).setLoadFrom("mediation_Etap_2.0.7").build());
    }

    @Override
    public void loadInterstitialAd(Context context, String adUnitId,
                                   MediationInterstitialListener listener, AdRequest request) {
        // Only initialization is checked here; context and unit id are not validated as in the
        // banner and native paths.
        if (!initialized) {
            listener.onAdFailedToLoad(this, 1, "uninitialized");
            return;
        }
        interstitialListener = listener;
        EtapLib.load(new EtapBuild.Builder(context.getApplicationContext(), adUnitId,
                EtapAdType.INTERSTITIAL_320X480.getType(), new IAdListener() {
            @Override
            public void onAdClicked() {
                if (interstitialListener != null) {
                    interstitialListener.onAdClicked(ZzAdapter.this);
                }
            }

            @Override
            public void onAdClosed() {
                if (interstitialListener != null) {
                    interstitialListener.onAdClosed(ZzAdapter.this);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                if (interstitialListener != null) {
                    interstitialListener.onAdFailedToLoad(ZzAdapter.this, adError.getErrorCode(), adError.getMsg());

                }
            }

            @Override
            public void onAdLoadFinish(Object result) {
                if (interstitialListener != null) {
                    // Stored only while a listener is attached. showInterstitialAd later shows
                    // whatever this field holds.
                    interstitial = (EtapInterstitial) result;
                    interstitialListener.onAdLoaded(ZzAdapter.this);
                }
            }

            @Override
            public void onAdShowed() {
                if (interstitialListener != null) {
                    interstitialListener.onAdShow(ZzAdapter.this);
                }
            }
        }).setLoadFrom("mediation_Etap_2.0.7").build());
    }

    @Override
    public void loadNativeAd(Context context, String adUnitId, MediationNativeAdListener listener,
                             AdRequest request) {

        // As with banners, missing arguments fail with code 1 before initialization is checked.
        if (context == null || TextUtils.isEmpty(adUnitId)) {
            listener.onAdFailedToLoad(this, 1, "uninitialized");
            return;
        }
        if (!initialized) {
            listener.onAdFailedToLoad(this, 1, "");
            return;
        }
        this.context = context.getApplicationContext();
        nativeAdListener = listener;
        // Uses the application context that was just stored, not the caller's context.
        EtapBuild build = new EtapBuild.Builder(this.context, adUnitId, EtapAdType.NATIVE.getType(), new IAdListener() {
            @Override
            public void onAdClicked() {
                if (nativeAdListener != null) {
                    nativeAdListener.onAdClicked(ZzAdapter.this);
                }
            }

            // Close events for native ads are not forwarded.
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdError(AdError adError) {
                Log.i("ZzAdapter", "onAdError: " + adError.getErrorCode() + "  " + adError.getMsg());
                if (nativeAdListener != null) {
                    nativeAdListener.onAdFailedToLoad(ZzAdapter.this, adError.getErrorCode(), adError.getMsg());
                }
            }

            @Override
            public void onAdLoadFinish(Object result) {
                Log.i("ZzAdapter", "onAdLoadFinish: ");
                if (nativeAdListener != null) {
                    // A wrong result type and an empty ad list both report the same no-fill code
                    // 3.
                    if (result == null || !(result instanceof EtapNative)) {
                        Log.i("ZzAdapter", "onAdLoadFinish: No fill");
                        nativeAdListener.onAdFailedToLoad(ZzAdapter.this, 3, "No Fill");
                        return;
                    }
                    EtapNative etapNative = (EtapNative) result;
                    List<Ad> ads = etapNative.getAds();
                    if (ads == null || ads.size() <= 0) {
                        Log.i("ZzAdapter", "onAdLoadFinish: No fill");
                        nativeAdListener.onAdFailedToLoad(ZzAdapter.this, 3, "No Fill");
                        return;
                    }

                    // The wrapper's text and images come only from the first ad. If getAds returns
                    // three ads, the other two are reachable only through the EtapNative object
                    // that getNativeAdObject exposes.
                    Ad ad = ads.get(0);
                    // Replaces any wrapper from an earlier load.
                    nativeAdWrapper = new NativeAdWrapperImpl(etapNative, ad);
                    nativeAdListener.onAdLoaded(ZzAdapter.this);
                }

            }

            @Override
            public void onAdShowed() {
                if (nativeAdListener != null) {
                    nativeAdListener.onAdShown(ZzAdapter.this);
                }
            }
        }).setLoadFrom("mediation_Etap_2.0.7").build();
        EtapLib.load(build);
    }

    @Override
    public void loadVideoAd(Context context, String adUnitId, AdRequest request,
                            MediationRewardedVideoAdListener listener) {

        // Unlike the banner and native paths, the context is stored before the initialization
        // check.
        this.context = context.getApplicationContext();

        if (!initialized) {
            listener.onAdFailedToLoad(this, 1, "");
            return;
        }

        rewardedVideoListener = listener;
        // Fetched per unit id. The field holds the instance from the latest video load, which
        // showVideoAd and isVideoAdLoaded then query.
        videoAd = ZzVideoAdsManager.getInstance(this.context, adUnitId);
        // The listener is attached before load is called, so the playable callback triggered by
        // that load reaches the adapter.
        videoAd.setListener(new ZzVideoAdListener() {

            @Override
            public void onAdStart() {
                Log.i("ZzAdapter", "onAdStart: ");
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onVideoStarted(ZzAdapter.this);
                }
            }

            @Override
            public void onAdEnd(AdResult adResult) {
                Log.i("ZzAdapter", "onAdEnd: " + adResult.isSuccessfulView()
                        + " " + adResult.isCallToActionClicked());
                if (rewardedVideoListener != null) {
                    // Ended is sent only for a successful view and clicked only when the call to
                    // action was used, and closed is always sent last. For example, a skipped view
                    // with no click produces only onAdClosed.
                    if (adResult.isSuccessfulView()) {
                        rewardedVideoListener.onVideoEnded(ZzAdapter.this);
                    }

                    if (adResult.isCallToActionClicked()) {
                        rewardedVideoListener.onAdClicked(ZzAdapter.this);
                    }
                    rewardedVideoListener.onAdClosed(ZzAdapter.this);

                }

            }

            @Override
            public void onAdPlayable() {
                Log.i("ZzAdapter", "onAdPlayable: ");
                if (rewardedVideoListener != null) {
                    // Becoming playable is what the mediation layer receives as loaded.
                    rewardedVideoListener.onAdLoaded(ZzAdapter.this);
                }
            }

            @Override
            public void onReward(String rewardId, String rewardType, String rewardAmount) {
                Log.i("ZzAdapter", "onReward: ");
                if (rewardedVideoListener != null) {
                    // rewardId is ignored. The amount string is parsed again on each getAmount
                    // call, so "10" yields 10.
                    rewardedVideoListener.onRewarded(ZzAdapter.this, new RewardItem() {
                        @Override
                        public int getAmount() {
                            return Integer.valueOf(rewardAmount);
                        }

                        @Override
                        public String getType() {
                            return rewardType;
                        }
                    });
                }
            }

            @Override
            public void onAdError(com.etap.AdError error) {
                Log.i("ZzAdapter", "onAdError: ");
                if (rewardedVideoListener != null) {
                    // Errors are reported as load failures whatever stage the video is in.
                    rewardedVideoListener.onAdFailedToLoad(ZzAdapter.this, error.getErrorCode(), error.getMsg());
                }
            }
        });

        // The SDK's request class is fully qualified because the mediation AdRequest imported
        // above has the same simple name.
        com.telvaria.sdk.AdRequest adRequest = new com.telvaria.sdk.AdRequest.Builder()
                .setLoadFrom("mediation_Etap_2.0.7")
                .build();
        videoAd.load(adRequest);
    }

    @Override
    public void onDestroy() {
        // Listeners are cleared first, so any callback that arrives from here on is dropped by the
        // null checks in each handler.
        bannerListener = null;
        interstitialListener = null;
        rewardedVideoListener = null;
        nativeAdListener = null;

        // The released objects stay referenced in their fields. Only nativeAdWrapper is reset, so
        // getNativeAdWrapper returns null afterwards.
        if (banner != null) {
            banner.clean();
        }
        if (rectangleBanner != null) {
            rectangleBanner.clean();
        }
        if (interstitial != null) {
            interstitial.onDestory();
        }
        if(videoAd !=null){
            videoAd.clearListener();
        }

        nativeAdWrapper = null;
    }

    /**
     * Pause and resume are not passed to either library.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void showInterstitialAd(String adUnitId) {
        // Ignores adUnitId and does nothing until an interstitial load has finished.
        if (interstitial != null) {
            interstitial.show();
        }

    }

    @Override
    public void showVideoAd(String adUnitId) {
        // Ignores adUnitId. Calling this before the ad becomes playable does nothing, and playback
        // uses the stored application context.
        if(videoAd !=null && videoAd.isAdPlayable()){
            videoAd.playAd(context);
        }
    }

    /**
     * Gives the mediation layer read access to one chosen Ad, and keeps the EtapNative that loaded
     * it so that view registration and getNativeAdObject can use it.
     */
    static class NativeAdWrapperImpl extends NativeAdWrapper {

        private EtapNative etapNative;
        private Ad ad;

        public NativeAdWrapperImpl(EtapNative etapNative, Ad ad) {
            this.etapNative = etapNative;
            this.ad = ad;

        }


        @Override
        public String getAdBody() {
            return ad.getDescription();
        }

        /**
         * No AdChoices data, so the image, the URL and the social context all return null.
         */
        @Override
        public NativeAd.Image getAdChoicesImage() {
            return null;
        }

        @Override
        public String getAdChoicesUrl() {
            return null;
        }

        @Override
        public NativeAd.Image getAdIcon() {

            // The icon is always reported as 144x144, whatever size the actual image is.
            return new NativeAd.Image(ad.getIcon(), 144, 144);
        }

        @Override
        public String getAdTitle() {
            return ad.getName();
        }

        @Override
        public String getCallToAction() {
            return ad.getAdCallToAction();
        }

        @Override
        public NativeAd.Image getCoverImage() {
            // Only the 1200x627 creative list is consulted, and only its first entry. A null list,
            // an empty list or a blank first URL yields no cover image.
            List<String> creatives = ad.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
            if (creatives == null || creatives.isEmpty() || TextUtils.isEmpty(creatives.get(0))) {
                return null;
            }
            return new NativeAd.Image(creatives.get(0), 1200, 627);
        }

        @Override
        public Object[] getNativeAdObject() {
            // Returns the raw objects in a fixed order: the EtapNative first, then the chosen Ad.
            return new Object[]{etapNative, ad};
        }

        @Override
        public String getSocialContext() {
            return null;
        }

        @Override
        public void registerViewForInteraction(View container) {

            // Passes the container together with the same chosen ad to EtapNative, so the
            // registered view matches the data returned by the getters above.
            etapNative.registerView(container, ad);
        }
    }


}
