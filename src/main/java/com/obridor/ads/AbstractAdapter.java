package com.obridor.ads;

import android.content.Context;

import com.obridor.ads.mediation.MediationBannerAdapter;
import com.obridor.ads.mediation.MediationInterstitialAdapter;
import com.obridor.ads.reward.mediation.MediationRewardedVideoAdAdapter;

/**
 * Base of every network adapter. Adapters are found by class name: they need a public static
 * startAdapter(String) for initialisation and a no-arg constructor for loads.
 */
public abstract class AbstractAdapter implements MediationBannerAdapter, MediationInterstitialAdapter,
        MediationRewardedVideoAdAdapter {

    private final String adapterName;

    protected AbstractAdapter(String adapterName) {
        this.adapterName = adapterName;
    }

    public abstract void initialize(Context context, String appKey, IAdapterListener listener);

    public abstract boolean isInitialized();

    public String getAdapterName() {
        return adapterName;
    }
}
