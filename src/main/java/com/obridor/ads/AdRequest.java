package com.obridor.ads;

/**
 * Load parameter handed through to the adapters; it carries no options yet.
 */
public final class AdRequest {
}
