/*
 * EtapAdConfig that also carries the app key, which ZzVideoAdsManager.init reads.
 */
package com.telvaria.sdk;

import com.etap.EtapAdConfig;

public class ZzVideoConfig extends EtapAdConfig {
    private String appKey;

    public ZzVideoConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return this.appKey;
    }
}
