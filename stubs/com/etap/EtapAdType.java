/*
 * Stand-in for the Etap ad network SDK's ad types (an ad service, not rebuilt); getType is the
 * value a load request carries.
 */
package com.etap;

public enum EtapAdType {
    INTERSTITIAL_320X480(3),
    NATIVE(4),
    VIDEO(5);

    private final int type;

    EtapAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public enum Banner {
        BANNER_320X50(1),
        MEDIUM_300X250(2);

        private final int type;

        Banner(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
