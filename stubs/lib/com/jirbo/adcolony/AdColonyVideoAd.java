/*
 * Stand-in for the AdColony 2.x SDK: a video ad of one zone. See AdColony.java. No ad is ever
 * ready; show() ends the attempt at once without playing anything.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zoneId));
    }

    public void show() {
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
