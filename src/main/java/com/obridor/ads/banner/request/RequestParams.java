/*
 * Holds a map of query parameters with connect and read timeouts. toQueryString turns the map into
 * a URL-encoded query without the leading question mark. The timeouts always keep the builder
 * defaults, 5000 and 3000.
 */
package com.obridor.ads.banner.request;

import android.net.Uri;

import java.util.Map;

public final class RequestParams {

    private Map<String, String> params;

    private int connectTimeout;

    private int readTimeout;


    private RequestParams(RequestParamsBuilder builder) {
        this.params = builder.params;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }


    public final String toQueryString() {
        // A null or empty map yields "" without building a Uri.
        if (params == null || params.isEmpty()) {
            return "";
        }

        Uri.Builder uriBuilder = new Uri.Builder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // appendQueryParameter percent-encodes keys and values, and entries follow the map's
            // iteration order; e.g. {a="1 2"} yields a=1%202.
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // Drop the leading '?' of the built query.
        String query = uriBuilder.toString();
        return query.substring(1);
    }


    public final int getConnectTimeout() {
        return connectTimeout;
    }


    public final int getReadTimeout() {
        return readTimeout;
    }

    public static final class RequestParamsBuilder {

        private Map<String, String> params;

        /**
         * The builder has no setters, so these defaults reach every built instance.
         */
        private int connectTimeout = 5000;

        private int readTimeout = 3000;

        /**
         * Keeps the caller's map reference, so later changes to that map show up in toQueryString.
         */
        public RequestParamsBuilder(Map<String, String> params) {
            this.params = params;
        }

        public final RequestParams build() {
            return new RequestParams(this);
        }
    }
}
