package com.obridor.ads.banner.request;

import com.obridor.ads.http.ErrorCode;

/**
 * Immutable holder of a url, an ErrorCode type and a preload flag, built only through
 * AdLoadRequestBuilder.
 */
public final class AdLoadRequest {

    private String url;


    private ErrorCode type;


    private boolean preload;


    private AdLoadRequest(AdLoadRequestBuilder builder) {
        this.url = builder.url;
        this.type = builder.type;
        this.preload = builder.preload;
    }

    public final String getUrl() {
        return this.url;
    }

    public final ErrorCode getType() {
        return this.type;
    }

    public final boolean isPreload() {
        return this.preload;
    }

    public static final class AdLoadRequestBuilder {

        private String url;

        private ErrorCode type;

        private boolean preload;

        public AdLoadRequestBuilder(String url, ErrorCode type) {
            this.url = url;
            this.type = type;
            // preload is always true because the builder offers no way to change it.
            this.preload = true;
        }

        public final AdLoadRequest build() {
            return new AdLoadRequest(this);
        }
    }
}
