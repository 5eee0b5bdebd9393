/*
 * Pairs a target url with optional RequestParams. The builder checks only the url, so params may
 * stay null.
 */
package com.obridor.ads.banner.request;

import android.text.TextUtils;

/**
 * Holds a url and optional params. It can only be created through PostRequestBuilder.
 */
public final class PostRequest {

    private String url;

    private RequestParams params;


    private PostRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.params = builder.params;
    }


    public final RequestParams getParams() {
        return params;
    }


    public final String getUrl() {
        return url;
    }


    public static final class PostRequestBuilder {

        private String url;

        private RequestParams params;


        /**
         * Setters return the builder so calls can chain, e.g. setUrl(u).setParams(p).build().
         */
        public final PostRequestBuilder setParams(RequestParams params) {
            this.params = params;
            return this;
        }


        public final PostRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final PostRequest build() {
            // TextUtils.isEmpty is true for both null and "", so either one makes build throw.
            if (TextUtils.isEmpty(this.url)) {
                throw new IllegalStateException("url == null");
            }
            return new PostRequest(this);
        }
    }
}
