/*
 * Stand-in for the Etap ad network SDK's init settings (an ad service, not rebuilt): the app's
 * channel, null unless a subclass sets it.
 */
package com.etap;

public class EtapAdConfig {
    protected String channel;

    public String getChannel() {
        return channel;
    }
}
