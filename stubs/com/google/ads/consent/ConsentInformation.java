/*
 * Stand-in for the Consent SDK's ConsentInformation (a consent service, not rebuilt). There is no
 * consent server: the location comes from the debug geography, and with none set the update
 * fails as it does offline. The stored status is the one last set or chosen on the form.
 * Callbacks run on the main thread.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class ConsentInformation {
    private static ConsentInformation instance;
    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography = DebugGeography.DISABLED;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (debugGeography == DebugGeography.DISABLED) {
                listener.onFailedToUpdateConsentInfo("Could not reach the consent server");
            } else {
                listener.onConsentInfoUpdated(consentStatus);
            }
        });
    }
}
