package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google's Mobile Ads SDK, with no ad server behind it: a load fails with a network
 * error when the phone has no connection and succeeds otherwise; showing a loaded ad reports it
 * opened, with nothing to display. Callbacks reach the listener on the main thread.
 */
public class InterstitialAd {

    private static final String LOG_ID = "InterstitialAd";

    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
        Log.d(LOG_ID, "loadAd " + adUnitId + " " + request);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            mainThread.post(() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
        } else {
            loaded = true;
            mainThread.post(() -> adListener.onAdLoaded());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            mainThread.post(() -> adListener.onAdOpened());
        }
    }
}
