/*
 * Empty final class with no members, state or behavior.
 */
package com.obridor.ads.banner.request;

public final class RequestMarker {}
