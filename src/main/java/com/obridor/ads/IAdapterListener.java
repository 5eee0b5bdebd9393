/*
 * Callback through which an adapter reports the outcome of its initialization.
 */
package com.obridor.ads;

/**
 * Result of {@link AbstractAdapter#initialize}.
 */
public interface IAdapterListener {

    void onInitializationSucceeded(AbstractAdapter adapter);

    void onInitializationFailed(AbstractAdapter adapter, int error);
}
