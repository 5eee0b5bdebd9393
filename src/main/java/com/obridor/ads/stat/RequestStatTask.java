/*
 * Reports an ad request for one placement and request id by sending GET pings, and is meant to run
 * on a background executor. It pings each non-empty request URL from the config, adding
 * placementid when absent and oid always. Only when none was pinged does it send one fallback URL
 * built from device fields. Exceptions are caught and printed, so the caller never sees them.
 */
package com.obridor.ads.stat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obridor.ads.common.DeviceUtils;
import com.obridor.ads.config.ConfigUrls;
import com.obridor.ads.config.SdkConfig;

import java.util.Locale;

final class RequestStatTask implements Runnable {

    private SdkConfig adInfo;
    private String placementId;
    private String requestId;
    private Context context;

    RequestStatTask(SdkConfig adInfo, String placementId, String requestId, Context context) {
        this.adInfo = adInfo;
        this.placementId = placementId;
        this.requestId = requestId;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            boolean sent = false;
            ConfigUrls urls;
            // A null config, a null URL holder or a null list leaves sent false, which leads to
            // the fallback.
            if (adInfo != null && (urls = adInfo.getUrls()) != null && urls.getReqUrls() != null) {
                for (String url : urls.getReqUrls()) {
                    if (!TextUtils.isEmpty(url)) {
                        Uri.Builder builder = Uri.parse(url).buildUpon();
                        // A URL that already holds placementid= keeps its value. For example,
                        // query a=1 becomes a=1&placementid=P&oid=R.
                        if (!url.contains("placementid=")) {
                            builder.appendQueryParameter("placementid", placementId);
                        }
                        builder.appendQueryParameter("oid", requestId);
                        new HttpReporter(builder.toString()).ping();
                        // This is set once a ping is attempted, whether or not it succeeds, so a
                        // failed ping still suppresses the fallback.
                        sent = true;
                    }
                }
            }

            if (!sent) {
                final String URL_FORMAT_REQUEST = "https://stat.mediation.adstats.example/stat/v1/req/?appkey=%s&channel=%s&local=%s&placementid=%s&aid=%s&gaid=%s&sn=%s&sv=%d&oid=%s";
                // Locale.US keeps the number formatted with ASCII digits on any device locale.
                String url = String.format(Locale.US, URL_FORMAT_REQUEST, DeviceUtils.getAppKey(context),
                        DeviceUtils.getChannel(context), DeviceUtils.getLocale(context), placementId, DeviceUtils.getAndroidId(context),
                        DeviceUtils.getGaid(context), "mediation_Demo_2.0.7", Integer.valueOf(207), requestId);
                new HttpReporter(url).ping();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
