package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google's Mobile Ads SDK, which no registry here serves: there is no ad service, so
 * initialising only records the app id in the log.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
