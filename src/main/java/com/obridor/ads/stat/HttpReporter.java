/*
 * Builds pipe-delimited stat records and sends them, together with URL pings, off the calling
 * thread. The static report methods each format one record and pass it through postInBackground to
 * a StatSendTask on BackgroundExecutor. reportRequest and reportFilled instead hand the config to
 * RequestStatTask or FilledStatTask. Those tasks use an instance: requestWithRetry posts a body
 * through postOnce, and ping sends a GET to the URL given to the constructor. Network errors are
 * printed, never thrown.
 */
package com.obridor.ads.stat;

import android.content.Context;
import android.text.TextUtils;

import com.obridor.ads.config.SdkConfig;
import com.obridor.ads.http.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpReporter {

    /**
     * This is the target of ping. The no-argument constructor leaves it null, which suits
     * requestWithRetry only: ping would throw building the URL, catch it and return false.
     */
    private String url;
    /**
     * This is the base of the pause in requestWithRetry: after an empty result on attempt i, the
     * wait is timeoutMs * i ms.
     */
    private int timeoutMs = 1000;
    /**
     * This is the number of attempts requestWithRetry makes. At 1, exactly one post is made.
     */
    private int retryCount = 1;

    public HttpReporter() {

    }

    public HttpReporter(String url) {
        this.url = url;
    }

    /**
     * A null context or empty content drops the record without any report.
     */
    private static void postInBackground(Context context, String content) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The queued task holds the application context, not the caller's context.
        Context applicationContext = context.getApplicationContext();

        BackgroundExecutor.execute(new StatSendTask(applicationContext, content));
    }

    /**
     * Post session-event stat (record type 2).
     */
    public static void reportSessionEvent(Context context, String requestId, int sessionId,
                                          int sessionSize, String placementId, int adSource, int errorType, String errorMsg, int filterType) {
        StringBuilder contentBuilder = new StringBuilder();
        // The fields are 2, sessionId, sessionSize, an empty slot, placementId, adSource,
        // errorType, requestId, errorMsg and filterType. A null String argument is appended as the
        // text null.
        contentBuilder.append("2").append("|")
                .append(sessionId).append("|")
                .append(sessionSize).append("|")
                .append("")
                .append("|").append(placementId).append("|").append(adSource)
                .append("|").append(errorType)
                .append("|").append(requestId).append("|")
                .append(errorMsg).append("|").append(filterType);
        postInBackground(context, contentBuilder.toString());
    }

    /**
     * Post load stat data (record type 3).
     */
    public static void reportLoadEvent(Context context, String requestId, int requestType,
                                       String placementId, int adSource, int errorType, String errorMsg, int filterType) {
        StringBuilder contentBuilder = new StringBuilder();
        // The three separators after 3 leave two empty fields, so requestType sits in the fourth
        // slot, which session records leave empty. placementId stays in the fifth field, as in
        // every record type here.
        contentBuilder.append("3").append("|||")
                .append(requestType).append("|").append(placementId)
                .append("|").append(adSource)
                .append("|").append(errorType)
                .append("|").append(requestId).append("|")
                .append(errorMsg).append("|").append(filterType);
        postInBackground(context, contentBuilder.toString());
    }

    /**
     * Post error stat data (record type 4).
     */
    public static void reportErrorEvent(Context context, String requestId, String placementId, int adSource, int errorType, String errorMsg) {
        StringBuilder contentBuilder = new StringBuilder();
        // Four separators leave three empty fields, so placementId again lands in the fifth field.
        // The last field is fixed at 3 instead of taking a filterType argument.
        contentBuilder.append("4").append("||||")
                .append(placementId).append("|").append(adSource)
                .append("|").append(errorType)
                .append("|").append(requestId).append("|")
                .append(errorMsg).append("|3");

        postInBackground(context, contentBuilder.toString());
    }

    /**
     * Post show stat data (record type 1).
     */
    public static void reportShowEvent(Context context, String requestId, String placementId, int adSource, int errorType,
                                       String errorMsg, int filterType) {
        StringBuilder contentBuilder = new StringBuilder();
        // The layout matches the error record, but the last field is the caller's filterType.
        contentBuilder.append("1").append("||||")
                .append(placementId).append("|").append(adSource)
                .append("|").append(errorType)
                .append("|").append(requestId).append("|")
                .append(errorMsg).append("|").append(filterType);
        postInBackground(context, contentBuilder.toString());
    }

    /**
     * Post stat data asynchronously.
     */
    public static void reportRequest(SdkConfig adInfo, Context context, String placementId, String requestId) {
        // Unlike the record methods, a null context here throws on the calling thread at
        // getApplicationContext.
        RequestStatTask task = new RequestStatTask(adInfo, placementId, requestId, context.getApplicationContext());
        BackgroundExecutor.execute(task);
    }

    /**
     * Post click stat data (record type 5).
     */
    public static void reportClickEvent(Context context, String requestId, String placementId, int adSource, int errorType,
                                        String errorMsg, int filterType) {
        StringBuilder contentBuilder = new StringBuilder();
        // The layout is the same as the show record apart from the leading 5.
        contentBuilder.append("5").append("||||")
                .append(placementId).append("|").append(adSource)
                .append("|").append(errorType)
                .append("|").append(requestId).append("|")
                .append(errorMsg).append("|").append(filterType);
        postInBackground(context, contentBuilder.toString());
    }

    /**
     * Post stat data asynchronously.
     */
    public static void reportFilled(SdkConfig adInfo, Context context, String placementId, String requestId) {
        // As in reportRequest, context must be non-null, or the call throws before anything is
        // queued.
        FilledStatTask task = new FilledStatTask(adInfo, placementId, requestId, context.getApplicationContext());
        BackgroundExecutor.execute(task);
    }

    /**
     * Reads the whole stream into memory in 512-byte chunks until read returns -1. The caller
     * closes the stream.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        return outSteam.toByteArray();
    }

    /**
     * Makes one POST with val as the form body and returns the response body decoded as UTF-8. It
     * returns an empty string when val is empty or when any step throws, and requestWithRetry
     * reads that empty string as failure.
     */
    private static String postOnce(String urlPath, String val) {

        String result = "";
        PrintWriter out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (TextUtils.isEmpty(val)) {
                return result;
            }

            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");

            String userAgent = "";
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(10000);
            conn.connect();

            // A whitespace-only val still connects, but no body is written.
            if (!val.trim().equals("")) {
                out = new PrintWriter(conn.getOutputStream());
                out.print(val);
                out.flush();
            }

            // 通过连接对象获取一个输入流，向远程读取
            in = conn.getInputStream();
            byte[] bytes = readStream(in);
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each resource opened so far is released. An exception during release is printed, and
            // whatever result was already set is returned.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Calls postOnce up to retryCount times and returns the first non-empty response. After an
     * empty one it sleeps timeoutMs * i ms, so with the defaults (1 and 1000) there is a single
     * attempt, a 0 ms sleep, and an empty result is returned.
     */
    public final String requestWithRetry(String urlPath, String val) {
        String result = "";
        for (int i = 0; i < retryCount; i++) {
            result = postOnce(urlPath, val);
            if (TextUtils.isEmpty(result)) {
                try {
                    Thread.sleep(timeoutMs * i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * Sends a GET to url and returns true only for HTTP 200. The response stream is opened but its
     * body is never read.
     */
    public final boolean ping() {
        HttpURLConnection httpConn = null;
        InputStream in = null;
        boolean isOK = true;
        try {
            URL url = new URL(this.url);
            httpConn = (HttpURLConnection) url.openConnection();
            // 设置是否使用缓存
            httpConn.setUseCaches(false);

            httpConn.setConnectTimeout(60000);
            httpConn.setReadTimeout(180000);

            httpConn.setRequestMethod("GET");
            in = httpConn.getInputStream();

            // Error statuses such as 404 make getInputStream throw before this line, so they reach
            // the catch and yield false.
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                isOK = true;
            } else {
                isOK = false;
            }

        } catch (Exception e) {
            isOK = false;
            e.printStackTrace();
        } finally {
            // 释放资源
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOK;
    }

}
