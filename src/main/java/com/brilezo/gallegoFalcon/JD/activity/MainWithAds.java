/*
 * Adds the consent step and the ad banner to the drawing screen that Main builds. onPostCreate
 * first lets Main set up the controls and the board, then hands this screen to the Rgpd bean and
 * asks for consent, showing the form when the bean requires it. When that step ends, the bean
 * calls rgpdNext, which loads the banner. The privacy button is caught in control, and every other
 * id goes on to Main.
 */
package com.brilezo.gallegoFalcon.JD.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brilezo.gallegoFalcon.JD.Ads.Rgpd;
import com.brilezo.gallegoFalcon.JD.Ads.RgpdListener;
import com.brilezo.gallegoFalcon.JD.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Main screen with the consent step, the privacy button and the banner.
 */
@EActivity(R.layout.activity_main)
@WindowFeature({Window.FEATURE_NO_TITLE})
@Fullscreen
public class MainWithAds extends Main implements RgpdListener {

	private static final String LOG_ID = "JD_" + MainWithAds.class.getSimpleName();

	@ViewById(R.id.buttonSecurity)
	LinearLayoutCompat buttonSecurity;
	@ViewById(R.id.adView)
	AdView adView;
	@Bean
	Rgpd rgpd;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// The parent is set before the consent request, since this screen is the RgpdListener
		// whose rgpdNext the consent step reports back to.
		rgpd.setParent(this);
		rgpd.getConsentInformationWithForm();
		// Outside the EEA there is no consent to revisit, so the privacy button is taken off the
		// layout.
		if (rgpd.isNoEea()) {
			buttonSecurity.setVisibility(View.GONE);
		}
	}

	/**
	 * The consent step has ended: load the banner, non-personalized unless the user allowed it.
	 */
	@Override
	public void rgpdNext() {

		Bundle extras = new Bundle();
		if (!rgpd.isPersonalizedAds()) {
			Log.d(LOG_ID, "Not personalized ads");
			// AdMob's "npa" extra set to "1" requests non-personalized ads; the consent tests look
			// for exactly "npa=1" in the logged request.
			extras.putString("npa", "1");
		}
		adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
	}

	@Override
	public void control(int id) {

		// Unlike the first opening, the privacy button always shows the form, even when a choice
		// is already stored.
		if (id == R.id.buttonSecurity) {
			rgpd.getConsentInformationAlwaysWithForm();
		} else {
			super.control(id);
		}
	}
}
