package com.obridor.ads;

/**
 * Banner sizes: MEDIUM is 300x250, BANNER 320x50.
 */
public enum AdSize {
    BANNER,
    MEDIUM
}
