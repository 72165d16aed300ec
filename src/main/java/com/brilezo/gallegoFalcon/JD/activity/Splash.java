/*
 * Shows a loading screen that tries to display a full-screen interstitial ad and then forwards to
 * MainWithAds_. Each onResume before the ad cycle has finished starts a Timer: at 3 s a loaded ad
 * is shown and the wait flag cleared, and at 10 s the start button appears. The ad loads in
 * parallel, and if it arrives after the 3 s mark it is shown at once. A failed load, a closed ad,
 * an exception or a tap on the start button each call rgpdNext, which launches the main activity
 * with any start image and finishes this one.
 */
package com.brilezo.gallegoFalcon.JD.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.brilezo.gallegoFalcon.JD.Ads.Rgpd;
import com.brilezo.gallegoFalcon.JD.Ads.RgpdListener;
import com.brilezo.gallegoFalcon.JD.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_splash)
@WindowFeature({Window.FEATURE_NO_TITLE})
@Fullscreen
public class Splash extends AppCompatActivity implements RgpdListener {

	private static final String LOG_ID = "JD_" + Splash.class.getSimpleName();

	@ViewById(R.id.textViewLoading)
	TextView textViewLoading;
	@ViewById(R.id.buttonStart)
	Button buttonStart;
	// Optional image string passed on to the main screen; it is null when the launching intent
	// lacks the key.
	@Extra(MainWithAds_.START_IMAGE_EXTRA)
	String startImage;
	@Bean
	Rgpd rgpd;
	private Timer timer;
	private InterstitialAd interstitial;
	// True from the start of a cycle until the 3 s task runs; while it is true, onAdLoaded leaves
	// showing the ad to that task.
	private boolean wait;
	// Set when the ad opens, when the user leaves through the ad, or when the start button
	// appears, and never cleared on this instance.
	private boolean adShown = false;

	@Click(R.id.buttonStart)
	public void clickStart() {

		rgpdNext();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling the timer drops its pending tasks so they no longer post to a destroyed
		// activity.
		if (timer!= null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		textViewLoading.setVisibility(View.VISIBLE);
		buttonStart.setVisibility(View.INVISIBLE);
		rgpd.setParent(this);
		// adShown stops the ad cycle from restarting when the user returns after the ad or after
		// the start button appeared; the start button is then shown again.
		if (!adShown) {
			showAds();
		} else {
			showStartButton();
		}
	}

	public void showAds() {
		// An earlier timer is cancelled first so that a repeated cycle does not leave duplicate
		// tasks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		Log.d(LOG_ID, "Sarting timer");
		wait = true;
		// Fires after 3 s. For example, if the ad loaded at 1.2 s it is shown here; if it has not
		// loaded yet, wait becomes false so that onAdLoaded shows it on arrival.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (interstitial.isLoaded()) {
							interstitial.show();
						}
						wait = false;
					}
				});
			}
		}, new Date(System.currentTimeMillis() + 3000L));
		// This fallback at 10 s lets the user continue by hand even if no ad ever showed.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showStartButton();
					}
				});
			}
		}, new Date(System.currentTimeMillis() + 10000L));
		// Loading starts after scheduling, so both delays count from before the ad request.
		showInterstitial();
	}

	private void showInterstitial() {

		try {
			MobileAds.initialize(this, getString(R.string.admob_app_id));
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.banner_ad_unit_id));
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					Log.i(LOG_ID, "onAdLoaded");
					// The ad is shown directly only once the 3 s delay has passed; an earlier load
					// waits for the timer task.
					if (!wait) {
						interstitial.show();
					}
				}

				public void onAdFailedToLoad(int errorCode) {
					Log.i(LOG_ID, "onAdFailedToLoad: " + errorCode);
					// With nothing to show, the screen moves straight to the main activity.
					rgpdNext();
				}

				public void onAdOpened() {
					Log.i(LOG_ID, "onAdOpened");
					// Marking adShown here means that returning to this screen after the ad shows
					// the button instead of starting another cycle.
					showStartButton();
				}

				@Override
				public void onAdLeftApplication() {
					Log.i(LOG_ID, "onAdLeftApplication");
					showStartButton();
				}

				public void onAdClosed() {
					Log.i(LOG_ID, "onAdClosed");
					rgpdNext();
				}
			});
			Bundle extras = new Bundle();
			if (rgpd.isPersonalizedAds()) {
				Log.d(LOG_ID, "Personalized ads");
			} else {
				Log.d(LOG_ID, "Not personalized ads");
				// The npa extra set to 1 requests non-personalized ads when rgpd reports that
				// personalized ads are not allowed.
				extras.putString("npa", "1");
			}
			interstitial.loadAd(new AdRequest.Builder().addTestDevice("A98E699334005D6F74645262839408B3")
					.addTestDevice("C30E8DBDBBAECFBEC99F18BEDDD43C05")
					.addTestDevice("8111AC6FCC4AB85678097A4B47261AC6")
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build());
		} catch (Throwable t) {
			Log.e(LOG_ID, "Error with adds: " + t.getMessage(), t);
			// A failure while setting up ads moves on to the main screen instead of leaving the
			// user on the loading view.
			rgpdNext();
		}
	}

	@Override
	public void rgpdNext() {
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainWithAds_ in the task, removing the
		// activities above it, and delivers this intent to it instead of creating a new instance;
		// finish then takes this screen off the back stack.
		Intent intent = new Intent(getBaseContext(), MainWithAds_.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (startImage!= null) {
			Log.d(LOG_ID, "START IMAGE: " + startImage);
			intent.putExtra(MainWithAds_.START_IMAGE_EXTRA, startImage);
		}
		startActivity(intent);
		finish();
	}

	private void showStartButton() {

		adShown = true;
		textViewLoading.setVisibility(View.INVISIBLE);
		buttonStart.setVisibility(View.VISIBLE);
	}
}
