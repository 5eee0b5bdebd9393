/*
 * Keeps the two lists of statistics URLs from the config's stats object. parse replaces the
 * req_url and filled_url lists with their non-empty string entries, and the getters hand out those
 * same live lists, so a later parse changes what earlier callers hold.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigUrls {

    private ArrayList<String> reqUrls;
    private ArrayList<String> filledUrls;

    public ConfigUrls() {
        reqUrls = new ArrayList<String>();
        filledUrls = new ArrayList<String>();
    }

    public final ArrayList<String> getReqUrls() {
        return reqUrls;
    }

    public final void parse(JSONObject urlsObject) {
        if (urlsObject == null) {
            return;
        }
        if (reqUrls == null) {
            reqUrls = new ArrayList<String>();
        }
        if (filledUrls == null) {
            filledUrls = new ArrayList<String>();
        }

        // Both lists are cleared before filling, so a parse whose arrays are missing leaves them
        // empty rather than keeping old URLs; a null object returns earlier and keeps them.
        reqUrls.clear();
        filledUrls.clear();

        JSONArray reqStatsArray = urlsObject.optJSONArray("req_url");
        if (reqStatsArray != null && reqStatsArray.length() > 0) {
            for (int i = 0; i < reqStatsArray.length(); i++) {
                String data = reqStatsArray.optString(i);
                if (!TextUtils.isEmpty(data)) {
                    reqUrls.add(data);
                }
            }
        }
        JSONArray filledArray = urlsObject.optJSONArray("filled_url");
        if (filledArray != null && filledArray.length() > 0) {

            for (int k = 0; k < filledArray.length(); k++) {
                String data = filledArray.optString(k);
                if (!TextUtils.isEmpty(data)) {
                    filledUrls.add(data);
                }
            }
        }
    }

    public final ArrayList<String> getFilledUrls() {
        return filledUrls;
    }
}
