/*
 * Stand-in for the AdColony 2.x SDK: ad callbacks. See AdColony.java.
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
