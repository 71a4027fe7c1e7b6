/*
 * Stand-in for the AdColony 2.x SDK: the ad handed to AdColonyAdListener. See AdColony.java.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
}
