/*
 * Robolectric checks of the splash screen: the loading text, the interstitial request shaped by
 * the stored consent, the start button shown after the ad and kept on return, the straight path to
 * the main screen when offline, the start image passed on, and how stored consent answers
 * isPersonalizedAds. Consent is written to RGPD_PREFERENCES before launch, and ad activity is read
 * back from the log.
 */
package com.brilezo.gallegoFalcon.JD;

import static com.brilezo.gallegoFalcon.JD.Phone.follow;
import static com.brilezo.gallegoFalcon.JD.Phone.launch;
import static com.brilezo.gallegoFalcon.JD.Phone.openMain;
import static com.brilezo.gallegoFalcon.JD.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brilezo.gallegoFalcon.JD.Ads.Rgpd_;
import com.brilezo.gallegoFalcon.JD.activity.MainWithAds_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Writes the three consent keys into the preferences that the consent bean reads, before
     * anything is launched.
     */
    private static void storeRgpd(boolean given, boolean noEea, boolean personalized) {
        RuntimeEnvironment.getApplication().getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("CONSENT_GIVEN", given).putBoolean("NO_EEA", noEea)
                .putBoolean("PERSONALIZED", personalized).commit();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void showsLoadingThenTheNonPersonalizedAdThenTheStartButton() throws Exception {
        // Consent is given inside the EEA without personalization, so the interstitial request
        // must carry npa=1.
        storeRgpd(true, false, false);
        long launched = System.currentTimeMillis();
        Activity splash = launch(new Intent()).get();
        View loading = splash.findViewById(R.id.textViewLoading);
        View start = splash.findViewById(R.id.buttonStart);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, start.getVisibility());
        // The interstitial request is already logged by the time launch returns.
        assertTrue(logged("InterstitialAd", "npa=1"));

        waitFor("the start button", () -> start.getVisibility() == View.VISIBLE);
        // The start button appears only once the ad has been held for about three seconds; 2500 ms
        // leaves room for timing slack.
        assertTrue("the ad is held until 3 s", System.currentTimeMillis() - launched > 2500);
        // The splash logs onAdOpened once the ad is shown.
        assertTrue(logged("JD_Splash", "onAdOpened"));
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void startButtonStaysWhenTheUserLeavesAndComesBack() throws Exception {
        ActivityController<Activity> splash = launch(new Intent());
        View start = splash.get().findViewById(R.id.buttonStart);
        waitFor("the start button", () -> start.getVisibility() == View.VISIBLE);
        // A full leave-and-return cycle must keep the start button visible and the loading text
        // hidden.
        splash.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.textViewLoading).getVisibility());
    }

    @Test
    public void withoutConnectionGoesStraightToTheMainScreen() throws Exception {
        // openMain has no network, so the splash ad fails and Splash opens the main screen at
        // once; launched with no uri, the main screen gets no start image extra.
        Activity main = openMain(new Intent()).get();
        assertTrue(main instanceof MainWithAds_);
        assertFalse(main.getIntent().hasExtra(MainWithAds_.START_IMAGE_EXTRA));
    }

    @Test
    public void startButtonOpensTheMainScreenWithTheStartImage() throws Exception {
        // The launcher's "uri" extra must reach the main screen unchanged when the start button is
        // clicked.
        Activity splash = launch(new Intent().putExtra("uri", "file:///sdcard/board.png")).get();
        View start = splash.findViewById(R.id.buttonStart);
        waitFor("the start button", () -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        assertTrue(splash.isFinishing());
        Activity main = follow(splash).get();
        assertTrue(main instanceof MainWithAds_);
        assertEquals("file:///sdcard/board.png", main.getIntent().getStringExtra("uri"));
    }

    @Test
    public void personalizedAdsUnlessTheStoredChoiceInsideTheEeaSaysNo() throws Exception {
        Activity splash = launch(new Intent()).get();
        // The same Rgpd_ instance answers after each store, so the preferences are read on every
        // call.
        Rgpd_ rgpd = Rgpd_.getInstance_(splash);
        // With nothing stored, ads are personalized.
        assertTrue("no consent stored", rgpd.isPersonalizedAds());
        storeRgpd(true, true, false);
        // NO_EEA overrides a stored refusal, so ads stay personalized.
        assertTrue("outside the EEA", rgpd.isPersonalizedAds());
        storeRgpd(true, false, false);
        // Inside the EEA, a stored refusal turns personalization off.
        assertFalse("stored choice", rgpd.isPersonalizedAds());
    }
}
