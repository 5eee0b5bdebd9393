/*
 * Parses the res_status object of a config response and answers whether the request succeeded and
 * how its body is encrypted. SdkConfig reads it before the body, and DataEngine stores its req_id.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseStatus {

    private int responseTime;
    private String responseMessage;
    private String requestId;
    private int responseCode;
    private int encryptType;// 加密类型：1 解密一次，2 解密后再用密钥解密
    public ResponseStatus() {
    }

    public final String getRequestId() {
        return requestId;
    }

    public final void parse(String content) {
        try {
            if (TextUtils.isEmpty(content)) return;
            JSONObject bodyObject = new JSONObject(content);
            responseTime = bodyObject.optInt("rtime");
            responseMessage = bodyObject.optString("resp_msg");
            requestId = bodyObject.optString("req_id");
            responseCode = bodyObject.optInt("resp_code");
            encryptType = bodyObject.optInt("z");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean isSuccess() {
        // Both 200 and 300 count as success; any other resp_code, including 0 from a missing key,
        // makes SdkConfig skip the body.
        return responseCode == 200 || responseCode == 300;
    }

    /**
     * Any z other than 1 or 2, including 0 when absent, sets neither flag, so SdkConfig parses the
     * body as it arrives.
     */
    public final boolean usesIntegrationCrypto() {
        return encryptType == 1;
    }

    public final boolean usesAesCrypto() {
        return encryptType == 2;
    }

    @Override
    public final String toString() {
        return "rtime = " + responseTime + "; " + "resp_msg = " + responseMessage + "; " + "req_id = " + requestId + "; " +
                "resp_code = " + responseCode + "; " + "z = " + encryptType;
    }


}
