/*
 * Stand-in for the Etap ad network SDK's load request (an ad service, not rebuilt): unit id, ad
 * type, listener and the caller's source tag.
 */
package com.etap;

import android.content.Context;

public final class EtapBuild {
    final Context context;
    final String unitId;
    final int type;
    final IAdListener listener;
    final String loadFrom;

    private EtapBuild(Builder builder) {
        context = builder.context;
        unitId = builder.unitId;
        type = builder.type;
        listener = builder.listener;
        loadFrom = builder.loadFrom;
    }

    public static final class Builder {
        private final Context context;
        private final String unitId;
        private final int type;
        private final IAdListener listener;
        private String loadFrom;

        public Builder(Context context, String unitId, int type, IAdListener listener) {
            this.context = context;
            this.unitId = unitId;
            this.type = type;
            this.listener = listener;
        }

        public Builder setLoadFrom(String loadFrom) {
            this.loadFrom = loadFrom;
            return this;
        }

        public EtapBuild build() {
            return new EtapBuild(this);
        }
    }
}
