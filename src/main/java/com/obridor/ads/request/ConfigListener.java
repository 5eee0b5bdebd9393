/*
 * Single-method contract for starting a load; ConfigLoader implements it.
 */
package com.obridor.ads.request;

public interface ConfigListener {
    void load();

}
