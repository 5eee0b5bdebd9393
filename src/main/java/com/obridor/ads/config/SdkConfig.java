/*
 * Parses a full config response into its parts. res_status is read first and gates everything:
 * only a successful status leads to decoding the body, whose info, datas, appkeys and stats go to
 * RequestConfig, PlacementGroup, AppKeyInfo and ConfigUrls. loaded turns true only after every
 * step completes, and DataEngine uses isLoaded to decide whether a parsed config counts.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import com.obridor.ads.common.crypto.XorCodec;
import com.obridor.ads.integration.Decryptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK配置
 */
public final class SdkConfig {

    private ResponseStatus status;
    /**
     * 配置相关参数
     */
    private RequestConfig requestConfig;
    /**
     * 所有广告位信息
     */
    private List<PlacementGroup> placementGroups;
    /**
     * 所有投放源
     */
    private List<AppKeyInfo> appKeys;
    /**
     * 统计链接
     */
    private ConfigUrls urls;

    private boolean loaded;

    public SdkConfig() {
        urls = new ConfigUrls();
    }

    public final ResponseStatus getStatus() {
        return this.status;
    }

    public final void parse(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(content);
            if (status == null) {
                status = new ResponseStatus();
            }
            // getString throws when res_status is absent, and the catch below leaves loaded false.
            status.parse(jsonObject.getString("res_status"));
            if (!status.isSuccess()) return;
            String body = jsonObject.getString("body");
            // A successful status with an empty body also leaves loaded false.
            if (!TextUtils.isEmpty(body)) {
                if (status.usesIntegrationCrypto()) {
                    body = Decryptor.decrypt(body);
                } else if (status.usesAesCrypto()) {
                    // For z of 2 the body goes through Decryptor first, and its output is what
                    // XorCodec receives.
                    body = XorCodec.decrypt(Decryptor.decrypt(body), "YOUR_CONFIG_KEY");
                }

                JSONObject bodyObject = new JSONObject(body);
                if (requestConfig == null) {
                    requestConfig = new RequestConfig();
                }
                // info is optional: optString gives an empty string when absent, which
                // RequestConfig.parse ignores, keeping its defaults.
                requestConfig.parse(bodyObject.optString("info"));

                if (placementGroups == null) {
                    placementGroups = new ArrayList<PlacementGroup>();
                } else {
                    placementGroups.clear();
                }
                // datas and appkeys are required: getJSONArray throws when either is missing, so
                // the config does not load, though lists already cleared or filled keep that
                // state.
                JSONArray datasArray = bodyObject.getJSONArray("datas");
                if (datasArray != null && datasArray.length() > 0) {
                    int size = datasArray.length();
                    for (int i = 0; i < size; i++) {
                        PlacementGroup group = new PlacementGroup();
                        group.parse(datasArray.getString(i));
                        placementGroups.add(group);
                    }
                }

                if (appKeys == null) {
                    appKeys = new ArrayList<AppKeyInfo>();
                } else {
                    appKeys.clear();
                }
                JSONArray appkeysArray = bodyObject.getJSONArray("appkeys");
                if (appkeysArray != null && appkeysArray.length() > 0) {
                    int size = appkeysArray.length();
                    for (int i = 0; i < size; i++) {
                        AppKeyInfo appkeyInfo = new AppKeyInfo();
                        appkeyInfo.parse(appkeysArray.getString(i));
                        appKeys.add(appkeyInfo);
                    }
                }
                // stats is optional; a null object leaves the URL lists as they were.
                urls.parse(bodyObject.optJSONObject("stats"));
                loaded = true;
            }
        } catch (Exception e) {
            // Catching Exception also covers decryption failures and malformed JSON, so no
            // Exception escapes parse.
            e.printStackTrace();
        }

    }

    public final RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public final List<PlacementGroup> getPlacementGroups() {
        return placementGroups;
    }

    /**
     * Placements of the group with this bat_placement_id, in load order; empty when there is none.
     */
    public final List<PlacementInfo> getPlacements(String placementId) {
        // The first group whose id matches and has a non-null list wins, and its live list is
        // returned; a group with that id but no placements is passed over.
        if (placementGroups != null) {
            for (PlacementGroup group : placementGroups) {
                if (TextUtils.equals(group.getPlacementId(), placementId) && group.getPlacements() != null) {
                    return group.getPlacements();
                }
            }
        }
        return new ArrayList<PlacementInfo>();
    }

    public final List<AppKeyInfo> getAppKeys() {
        return appKeys;
    }

    /**
     * 获取连接
     *
     * @return ConfigUrls实例
     */
    public final ConfigUrls getUrls() {
        return urls;
    }

    public final boolean isLoaded() {
        return loaded;
    }
}
