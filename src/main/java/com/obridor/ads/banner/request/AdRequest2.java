package com.obridor.ads.banner.request;

import android.text.TextUtils;

/**
 * Holds a url and optional params. It can only be created through AdRequestBuilder.
 */
public final class AdRequest2 {

    private String url;

    private RequestParams params;


    private AdRequest2(AdRequestBuilder builder) {
        this.url = builder.url;
        this.params = builder.params;
    }


    public final RequestParams getParams() {
        return params;
    }


    public final String getUrl() {
        return url;
    }


    public static final class AdRequestBuilder {

        private String url;

        private RequestParams params;


        public final AdRequestBuilder setParams(RequestParams params) {
            this.params = params;
            return this;
        }


        public final AdRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final AdRequest2 build() {
            // Both null and empty urls fail here, so any built request has a non-empty url. Params
            // may still be null.
            if (TextUtils.isEmpty(this.url)) {
                throw new IllegalStateException("url == null");
            }
            return new AdRequest2(this);
        }
    }
}
