/*
 * Runs a request and reports its outcome through the given AdLoadCallback.
 */
package com.obridor.ads.banner.request;

public interface AdRequestExecutor {

    void execute(AdLoadCallback callback);

}
