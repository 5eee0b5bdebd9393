package com.obridor.ads.mediation;

/**
 * The MediationAdapter defines a generic interface which must be implemented by all the adapters
 * for a particular ad format.
 */
public interface MediationAdapter {
  /**
   * Lifecycle callbacks forwarded to every adapter, whatever its ad format.
   */
  void onDestroy();
  void onPause();
  void onResume();
}
