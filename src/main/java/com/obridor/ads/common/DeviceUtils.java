/*
 * Gathers device, app, locale, network and telephony facts, mostly straight from Android system
 * services and Build. Where a lookup fails it falls back to "", 0 or "none". init must run first,
 * because it stores the application context that getRam reads and the key that getAppKey returns.
 * Also hex-encodes bytes and signs text with MD5.
 */
package com.obridor.ads.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obridor.ads.common.request.RequestBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts for the config request (phead) and the stats; called off the main thread.
 */
public final class DeviceUtils {

    /**
     * Holds the application context rather than the caller's, so the static field does not keep an
     * activity alive.
     */
    private static Context appContext;
    private static String appKey;
    /**
     * Cached advertising id. It stays null after a failed lookup, so the next call tries again.
     */
    private static String gaid;

    private DeviceUtils() {
    }

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    public static String getAppKey(Context context) {
        // Returns the key from init whatever context is passed, and null before init.
        return appKey;
    }

    /**
     * Channel given through MobileAds.Settings, or null.
     */
    public static String getChannel(Context context) {
        return RequestBuilder.getStorage(context).getString("channel_key", null);
    }

    /**
     * Google advertising id, "" while it cannot be had.
     */
    public static String getGaid(Context context) {
        if (gaid == null) {
            try {
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                // The failure is not cached, so each call retries until a lookup succeeds.
                return "";
            }
        }
        return gaid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 here and "" in getVersionName stand for package info that could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUserAgent() {
        // The VM's http.agent property, or "" when it is unset.
        return System.getProperty("http.agent", "");
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "wifi", "mobile" and so on, or "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String name = info == null ? null : info.getTypeName();
        // The type name is lower-cased, so "WIFI" becomes "wifi". No ConnectivityManager or no
        // active network gives "none".
        return name == null ? "none" : name.toLowerCase(Locale.US);
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in pixels, such as "1080x2340", for the current orientation.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Total RAM in bytes.
     */
    public static long getRam() {
        // Needs init to have run, since it uses the stored application context, not a caller's.
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Size of the data partition in bytes.
     */
    public static long getRom() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Block count times block size. Example: 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000. The long getters keep large partitions from overflowing an int.
        return fs.getBlockCountLong() * fs.getBlockSizeLong();
    }

    public static String getCpu() {
        // The first, preferred ABI, such as "arm64-v8a", or "" if the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.DEVICE;
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters: a package that is not installed makes it
            // throw, which returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the Facebook app, which Facebook ads need, is not installed.
     */
    public static boolean isFbDisabled(Context context) {
        return !isAppInstalled(context, "com.facebook.katana");
    }

    // The phead fields below are read from their short names: btid build id, ud device id,
    // pn product name, st SIM state, cs SIM country.

    public static String getBtid(Context context) {
        return Build.ID;
    }

    public static String getUdid(Context context) {
        return getAndroidId(context);
    }

    public static String getPn(Context context) {
        return Build.PRODUCT;
    }

    public static String getSt(Context context) {
        TelephonyManager tm = telephony(context);
        // The SIM state constant as a decimal string, such as "5".
        return tm == null ? "" : String.valueOf(tm.getSimState());
    }

    public static String getCs(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : tm.getSimCountryIso();
    }

    /**
     * Text form of sent bytes: lower-case hex, safe in a URL and a form body.
     */
    public static String encodeBytes(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 gives "ff". The output is
            // always two characters per byte, and {0x0a, -1} encodes to "0aff".
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * MD5 of the text, in lower-case hex.
     */
    public static String computeSign(String text) {
        try {
            // Text is hashed as UTF-8, and the 16-byte digest gives 32 hex characters. Any
            // exception, including one from null text, yields "" instead.
            return encodeBytes(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatTime(long time) {
        // Formats in the device's default time zone. A new formatter is made per call, since
        // SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
