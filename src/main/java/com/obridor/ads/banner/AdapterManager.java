/*
 * Creates third-party ad adapters by class name through reflection. Each one is handed back only
 * if it implements the requested mediation interface. Every public loader calls the private
 * factory, which invokes the class's no-argument constructor and turns any failure into null. The
 * loader then also returns null when the instance has the wrong type. A new instance is built on
 * every call, and nothing is cached.
 */
package com.obridor.ads.banner;

import android.util.Log;

import com.obridor.ads.mediation.MediationBannerAdapter;
import com.obridor.ads.mediation.MediationInterstitialAdapter;
import com.obridor.ads.mediation.MediationNativeAdAdapter;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;

import java.lang.reflect.Constructor;

/**
 * 反射创建第三方广告适配器
 */
public final class AdapterManager {

    /**
     * 创建横幅广告适配器
     *
     * @param class_name 适配器类名
     * @return 广告加载器，类型不符时返回 null
     */
    public static MediationBannerAdapter loadBannerAdapter(String class_name) {
        Object adapter = createAdapter(class_name);
        // An object whose class does not implement the banner interface is discarded, and the
        // caller gets null just as when creation failed.
        if (adapter != null && (adapter instanceof MediationBannerAdapter)) {
            return (MediationBannerAdapter) adapter;
        }
        return null;
    }

	/**
	 * 创建插屏广告适配器
	 * @param class_name 适配器类名
	 * @return 广告加载器，类型不符时返回 null
	 */
    public static MediationInterstitialAdapter loadInterstitialAdapter(String class_name) {
        Object adapter = createAdapter(class_name);
        if (adapter != null && (adapter instanceof MediationInterstitialAdapter)) {
            return (MediationInterstitialAdapter) adapter;
        }
        return null;
    }

    /**
     * 创建激励视频广告适配器
     *
     * @param class_name 适配器类名
     * @return 广告加载器，类型不符时返回 null
     */
    public static MediationRewardedVideoAdAdapter loadRewardedVideoAdapter(String class_name) {
        Object adapter = createAdapter(class_name);
        if (adapter != null && (adapter instanceof MediationRewardedVideoAdAdapter)) {
            return (MediationRewardedVideoAdAdapter) adapter;
        }
        return null;
    }

    /**
     * 创建原生广告适配器
     *
     * @param class_name 适配器类名
     * @return 广告加载器，类型不符时返回 null
     */
    public static MediationNativeAdAdapter loadNativeAdAdapter(String class_name) {
        Object adapter = createAdapter(class_name);
        if (adapter != null && (adapter instanceof MediationNativeAdAdapter)) {
            return (MediationNativeAdAdapter) adapter;
        }
        return null;
    }

    /**
     * 反射调用无参构造方法创建适配器
     *
     * @param class_name 适配器类名
     * @return 适配器实例，失败时返回 null
     */
    private static Object createAdapter(String class_name) {
        try {
            Class<?> clazz = Class.forName(class_name);
            Constructor<?> localConstructor = clazz.getDeclaredConstructor();
            // setAccessible lets a private or package-private no-argument constructor be called as
            // well.
            localConstructor.setAccessible(true);
            return localConstructor.newInstance();
        } catch (Throwable e) {
            Log.w("AdapterManager", "Adapter:" + class_name + " is not found");
            return null;
        }
    }
}
