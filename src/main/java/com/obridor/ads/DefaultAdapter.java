package com.obridor.ads;

import com.obridor.ads.mediation.MediationNativeAdAdapter;

/**
 * Type of the SDK's own fallback adapter, which serves every format, native included.
 */
public abstract class DefaultAdapter extends AbstractAdapter implements MediationNativeAdAdapter {

    protected DefaultAdapter(String adapterName) {
        super(adapterName);
    }
}
