/*
 * Robolectric checks of the consent flow on the main screen: the form on the first opening, the
 * stored answer reused on the next one, the privacy button asking again, its absence outside the
 * EEA, and the ad-free answer opening the paid version. Banner requests are counted from the
 * "AdView" log tag, and the consent form is found as the latest AlertDialog.
 */
package com.brilezo.gallegoFalcon.JD;

import static com.brilezo.gallegoFalcon.JD.Phone.openMain;
import static com.brilezo.gallegoFalcon.JD.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brilezo.gallegoFalcon.JD.Ads.Rgpd_;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Each message under the AdView tag is one banner request, and its text includes the request's
     * extras, so "npa=1" in it marks a non-personalized request.
     */
    private static List<String> banners() {
        return ShadowLog.getLogsForTag("AdView").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The consent form that the screen shows, answered with one of its buttons. */
    private static void answerForm(int button) throws InterruptedException {
        // The form appears after posted work on the main thread, so it is waited for rather than
        // read at once.
        waitFor("the consent form", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button's listener posted, so the choice is stored before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForBanners(int count) throws InterruptedException {
        waitFor(count + " banner requests", () -> banners().size() >= count);
        // Waiting for at least count requests and then asserting exactly count makes a surplus
        // request fail too.
        assertEquals(count, banners().size());
    }

    @Test
    public void unknownConsentShowsTheFormAndTheStoredChoiceAnswersNextTime() throws Exception {
        ActivityController<Activity> first = openMain(new Intent());
        // The negative button refuses personalized ads, so the first banner carries npa=1.
        answerForm(AlertDialog.BUTTON_NEGATIVE);
        waitForBanners(1);
        assertTrue(banners().get(0).contains("npa=1"));
        first.pause().stop().destroy();

        // Dialogs shown so far are counted, so the second opening must show none of its own.
        int forms = ShadowDialog.getShownDialogs().size();
        Activity main = openMain(new Intent()).get();
        waitForBanners(2);
        assertTrue(banners().get(1).contains("npa=1"));
        assertEquals("no form the second time", forms, ShadowDialog.getShownDialogs().size());
        assertFalse(Rgpd_.getInstance_(main).isPersonalizedAds());
    }

    @Test
    public void privacyButtonAsksAgainAndTheBannerFollowsTheNewChoice() throws Exception {
        Activity main = openMain(new Intent()).get();
        answerForm(AlertDialog.BUTTON_NEGATIVE);
        waitForBanners(1);

        main.findViewById(R.id.buttonSecurity).performClick();
        answerForm(AlertDialog.BUTTON_POSITIVE);
        waitForBanners(2);
        // The positive answer allows personalized ads, so the new request has no npa extra at all.
        assertFalse(banners().get(1).contains("npa"));
        assertTrue(Rgpd_.getInstance_(main).isPersonalizedAds());
    }

    @Test
    public void privacyButtonIsHiddenOutsideTheEea() throws Exception {
        // NO_EEA is stored before the screen opens, because onPostCreate reads it there to hide
        // the button.
        RuntimeEnvironment.getApplication().getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putBoolean("NO_EEA", true).commit();
        Activity main = openMain(new Intent()).get();
        assertEquals(View.GONE, main.findViewById(R.id.buttonSecurity).getVisibility());
    }

    @Test
    public void adFreeOpensThePaidVersionInTheStoreOrElseOnTheWeb() throws Exception {
        Activity main = openMain(new Intent()).get();
        String paid = main.getString(R.string.paid_version);
        answerForm(AlertDialog.BUTTON_NEUTRAL);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + paid), store.getData());
        assertTrue("no consent is stored", banners().isEmpty());

        // A phone with no store app: only the web page can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only this https intent gets a resolving activity; with activity checks on, the market
        // intent resolves to nothing, so the screen has to fall back to the web address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + paid));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        // The neutral answer stored no choice, so the form is reopened through the privacy button.
        main.findViewById(R.id.buttonSecurity).performClick();
        answerForm(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
