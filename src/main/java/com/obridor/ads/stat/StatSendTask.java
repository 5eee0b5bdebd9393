/*
 * Wraps one stat record in a header of app and device fields and posts it with a single
 * requestWithRetry call. Header and payload are joined with | and URL-encoded as UTF-8. The result
 * is passed through XorCodec.encrypt with a fixed key, turned into bytes and encoded by
 * DeviceUtils.encodeBytes. Any exception is printed and the record is dropped.
 */
package com.obridor.ads.stat;

import android.content.Context;
import android.os.Build;

import com.obridor.ads.common.DeviceUtils;
import com.obridor.ads.common.crypto.XorCodec;

import java.net.URLEncoder;

final class StatSendTask implements Runnable {

    // 上报的类型
    private int typeId = 73;

    /**
     * This is the second field of every line, after typeId.
     */
    private int version = 4;

    private Context context;

    private String payload;

    StatSendTask(Context context, String payload) {
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(typeId).append("|")
                    .append(version).append("|")
                    .append(DeviceUtils.formatTime(System.currentTimeMillis())).append("|")
                    .append(DeviceUtils.getAppKey(context)).append("|");
            String channel = DeviceUtils.getChannel(context);
            // Only the channel is null-checked. A null from the other getters is appended as the
            // text null.
            buffer.append(channel == null ? "" : channel).append("|")
                    .append("bid-").append(DeviceUtils.getBundleId(context)).append("|")
                    .append(DeviceUtils.getGaid(context)).append("|")
                    .append(DeviceUtils.getLocale(context)).append("|")
                    .append(DeviceUtils.getDeviceModel()).append("|")
                    .append(Build.VERSION.SDK_INT).append("|")
                    .append(Build.VERSION.RELEASE).append("|")
                    .append(DeviceUtils.getNetworkType(context)).append("|")
                    .append(DeviceUtils.getOperator(context)).append("|")
                    .append(207).append("|")
                    .append("mediation_Demo_2.0.7").append("|")
                    .append("|")
                    .append(payload).append("|");

            String value = URLEncoder.encode(buffer.toString(), "utf-8");

            // Encryption runs on the URL-encoded text, so the receiver must reverse the steps in
            // the opposite order.
            value = XorCodec.encrypt(value, "XOR_KEY_PLACEHOLDER");

            // If encrypt returns null, value stays null. postOnce then returns at its empty check
            // without opening a connection.
            if (value != null) {
                // getBytes uses the platform default charset.
                byte[] data = value.getBytes();
                value = DeviceUtils.encodeBytes(data);
            }

            HttpReporter reporter = new HttpReporter();
            reporter.requestWithRetry("https://sts.adstats.example/commonstat?pv=2", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
