package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's consent SDK, with no consent server behind it: the user's location is
 * unknown, so it counts as inside the EEA, and the status is the one last stored here (UNKNOWN at
 * first), kept in the app's preferences. Answers reach the listener on the main thread.
 */
public class ConsentInformation {

    private static final String PREFERENCES = "consent_information";
    private static final String STATUS = "status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (publisherIds == null || publisherIds.length == 0 || publisherIds[0] == null || publisherIds[0].isEmpty()) {
            mainThread.post(() -> listener.onFailedToUpdateConsentInfo("No publisher id was given"));
        } else {
            ConsentStatus status = ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
            mainThread.post(() -> listener.onConsentInfoUpdated(status));
        }
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS, consentStatus.name()).apply();
    }
}
