/* Stand-in for the Consent SDK's debug geography values. */
package com.google.ads.consent;

public enum DebugGeography {
    DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
