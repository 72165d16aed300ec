package com.google.ads.mediation.admob;

/**
 * Stand-in for Google's AdMob adapter: only its class names the extras of an ad request.
 */
public class AdMobAdapter {
}
