/*
 * Stand-in for Facebook Audience Network's ad type (an ad service, not rebuilt; the served 5.x and
 * 6.x SDKs lack members its callers use): what callbacks name as their source.
 */
package com.facebook.ads;

public interface Ad {
}
