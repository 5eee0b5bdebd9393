/*
 * Receives the outcome of an AdRequestExecutor run, as either an ErrorCode or an AdLoadRequest.
 */
package com.obridor.ads.banner.request;

import com.obridor.ads.http.ErrorCode;

public interface AdLoadCallback {

    void onResult(ErrorCode errorCode);

    void onResult(AdLoadRequest request);
}
