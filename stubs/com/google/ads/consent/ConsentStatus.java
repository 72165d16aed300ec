package com.google.ads.consent;

/**
 * Stand-in for Google's consent SDK: what the user agreed to.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
