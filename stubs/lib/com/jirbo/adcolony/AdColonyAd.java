/*
 * Stand-in for the AdColony 2.x SDK: the ad handed to AdColonyAdListener. See AdColony.java.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

    protected boolean shown = false;

    /**
     * Whether the ad was played; always false with this stand-in.
     */
    public boolean shown() {
        return shown;
    }
}
