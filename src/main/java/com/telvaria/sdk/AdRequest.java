/*
 * Request carrying one optional loadFrom string, which can only be set through Builder.
 */
package com.telvaria.sdk;

public class AdRequest {
    private String loadFrom;

    private AdRequest() {
    }

    private AdRequest(Builder builder) {
        this.loadFrom = builder.loadFrom;
    }


    public String getLoadFrom() {
        return loadFrom;
    }

    public static class Builder {

        private String loadFrom;

        public Builder setLoadFrom(String loadFrom) {
            this.loadFrom = loadFrom;
            return this;
        }


        /**
         * Copies the builder's current value, so later setLoadFrom calls don't change requests
         * already built; an unset value gives null.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
