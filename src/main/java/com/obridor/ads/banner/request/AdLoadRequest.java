/*
 * Carries a response body and its ErrorCode in the form that AdLoadCallback.onResult accepts.
 */
package com.obridor.ads.banner.request;

import com.obridor.ads.http.ErrorCode;

/**
 * Immutable holder of a response body, an ErrorCode type and a preload flag, built only through
 * AdLoadRequestBuilder.
 */
public final class AdLoadRequest {

    private String response;


    private ErrorCode type;


    private boolean preload;


    /**
     * Copies the builder's three fields once. The builder has no setters, so every instance keeps
     * the values given to the builder's constructor.
     */
    private AdLoadRequest(AdLoadRequestBuilder builder) {
        this.response = builder.response;
        this.type = builder.type;
        this.preload = builder.preload;
    }

    public final String getResponse() {
        return this.response;
    }

    public final ErrorCode getType() {
        return this.type;
    }

    public final boolean isPreload() {
        return this.preload;
    }

    public static final class AdLoadRequestBuilder {

        private String response;

        private ErrorCode type;

        private boolean preload;

        /**
         * preload is always true for requests built here, since the builder offers no way to
         * change it.
         */
        public AdLoadRequestBuilder(String response, ErrorCode type) {
            this.response = response;
            this.type = type;
            this.preload = true;
        }

        /**
         * Each call returns a new instance holding the same values.
         */
        public final AdLoadRequest build() {
            return new AdLoadRequest(this);
        }
    }
}
