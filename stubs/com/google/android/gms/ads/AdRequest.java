package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google's Mobile Ads SDK: a request keeps the extras handed to each network adapter,
 * so the other stand-ins can log them (npa = "1" asks for non-personalized ads).
 */
public class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        return "AdRequest " + networkExtras;
    }

    public static class Builder {

        private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

        /** Only the real service treats test devices apart; here there is none. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass.getSimpleName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
