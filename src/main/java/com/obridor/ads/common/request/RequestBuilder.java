/*
 * Assembles the query parameters for a request. A JSON header of app, device, locale and network
 * fields is wrapped under phead, XOR-encoded with XorCodec and passed through
 * DeviceUtils.encodeBytes. It is paired with a fixed pkey and a sign value computed over the
 * plaintext JSON framed by the key string on both sides.
 */
package com.obridor.ads.common.request;

import android.content.Context;
import android.os.Build;

import com.obridor.ads.integration.Decryptor;
import com.obridor.ads.common.DeviceUtils;
import com.obridor.ads.common.crypto.XorCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RequestBuilder {
    private Context context;

    public RequestBuilder(Context mContext) {
        context = mContext;
    }

    /**
     * Returns a new PrefsStore on the mediation_sdk file on every call; instances are not cached.
     */
    public static PrefsStore getStorage(Context context) {
        return new PrefsStore(context, "mediation_sdk");
    }

    /**
     * If any getter throws, the fields put so far are kept and the partial object is returned, so
     * a request can go out with missing keys.
     */
    private JSONObject buildPhead() {
        JSONObject phead = new JSONObject();
        try
        {
            phead.put("pv", 1);
            phead.put("rqd", String.valueOf(System.currentTimeMillis()));
            phead.put("pk", DeviceUtils.getPackageName(context));
            phead.put("ch", DeviceUtils.getChannel(context));
            phead.put("ua", DeviceUtils.getUserAgent());
            phead.put("btid", DeviceUtils.getBtid(context));
            phead.put("gd", DeviceUtils.getGaid(context));
            phead.put("ud", DeviceUtils.getUdid(context));
            phead.put("co", DeviceUtils.getCountry(context));
            phead.put("ln", DeviceUtils.getLanguage());
            phead.put("sn", Build.VERSION.RELEASE);
            phead.put("sc", String.valueOf(Build.VERSION.SDK_INT));
            phead.put("pn", DeviceUtils.getPn(context));
            phead.put("cv", String.valueOf(DeviceUtils.getVersionCode(context)));
            phead.put("cn", DeviceUtils.getVersionName(context));
            phead.put("dn", "mediation_Etap_2.0.7");
            phead.put("so", 207);
            phead.put("nt", DeviceUtils.getNetworkType(context));
            phead.put("ss", DeviceUtils.getScreenSize(context));
            phead.put("rm", String.valueOf(DeviceUtils.getRam()));
            phead.put("st", DeviceUtils.getSt(context));
            phead.put("op", DeviceUtils.getOperator(context));
            phead.put("ro", DeviceUtils.getRom());
            phead.put("cu", DeviceUtils.getCpu());
            phead.put("m", DeviceUtils.getModel());
            phead.put("at", "");
            phead.put("dp", "");
            phead.put("cs", DeviceUtils.getCs(context));
            phead.put("tz", DeviceUtils.getTimeZone());
            // Flags are sent as 1 or 0 rather than booleans.
            phead.put("igi", DeviceUtils.isAppInstalled(context, "com.android.vending") ? 1 : 0);
            phead.put("irt", Decryptor.isRooted() ? 1 : 0);
            phead.put("af", "android");
            phead.put("tc", getStorage(context).getString("sdk_tc_time", "0"));
            // The mapping is inverted here: fb is 0 when isFbDisabled is true.
            phead.put("fb", DeviceUtils.isFbDisabled(context) ? 0 : 1);
            return phead;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return phead;
    }

    public final Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject reqJson = new JSONObject();
            JSONObject pheadJson = buildPhead();
            reqJson.put("phead", pheadJson);

            String encodedData = XorCodec.encrypt(reqJson.toString(), "SIGN_KEY_PLACEHOLDER");
            if (encodedData != null)
                encodedData = DeviceUtils.encodeBytes(encodedData.getBytes());

            // If encryption returned null, data is stored as a null value, which HashMap allows.
            map.put("data", encodedData);
            map.put("pkey", "PKEY_PLACEHOLDER");
            // The sign is computed over the plaintext JSON string, not over the encoded data
            // value.
            String sign = "SIGN_KEY_PLACEHOLDER" + reqJson.toString() + "SIGN_KEY_PLACEHOLDER";
            map.put("sign", DeviceUtils.computeSign(sign));
        } catch (Exception e) {
            // On an exception the map is returned with whatever entries were added before it.
            e.printStackTrace();
        }
        return map;
    }

}
