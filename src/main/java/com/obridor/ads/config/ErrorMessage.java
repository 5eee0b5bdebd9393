/*
 * Collects load errors for one named source, as a free-text detail plus a list of ErrorDetail
 * entries, and logs them at info level. clear empties both so the object can gather a fresh round.
 */
package com.obridor.ads.config;

import android.text.TextUtils;
import android.util.Log;

import com.obridor.ads.banner.MobileAdsManager;

import java.util.ArrayList;
import java.util.List;

public final class ErrorMessage {
    private List<ErrorDetail> details;
    private String detail;
    private String source;

    public ErrorMessage(String source) {
        this.detail = "";
        this.source = source;
        this.details = new ArrayList<ErrorDetail>();
    }

    public final void clear() {
        this.details.clear();
        this.detail = "";
    }

    public final void addDetail(ErrorDetail detail) {
        this.details.add(detail);
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final void logError() {
        // Logs only when something was recorded and MobileAdsManager reports it is initialized;
        // otherwise the entries are kept, not dropped.
        if((this.details.size() != 0 || !TextUtils.isEmpty(this.detail)) && MobileAdsManager.getInstance().isInitialized()) {
            Log.i("ErrorMessage", this.source + " load detail:" + this.detail);
            for (ErrorMessage.ErrorDetail detail : this.details) {
                Log.i("ErrorMessage", detail.toString());
            }
        }

    }

    /**
     * One error entry: an int source, an error code and a message, formatted by toString for the
     * log.
     */
    public static final class ErrorDetail {
        private int errorCode;
        private String errorMsg;
        private int source;

        public ErrorDetail(int source, int errorCode, String errorMsg) {
            this.source = source;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public final String toString() {
            return "Source:" + this.source + " errorCode:" + this.errorCode + " errorMsg:" + this.errorMsg;
        }
    }
}
