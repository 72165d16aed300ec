/*
 * Runs the ad-consent flow and keeps its outcome in the private preferences file RGPD_PREFERENCES,
 * under the keys NO_EEA, CONSENT_GIVEN and PERSONALIZED. Each entry point asks the consent SDK
 * about the publisher id pubId. A request from outside the EEA is stored as consent with
 * personalized ads, while an EEA request reuses a known status or shows the consent form.
 * storeConsent saves each decision before the RgpdListener gets rgpdNext, so the read methods
 * already see it. The activity, privacy and pubId fields must be filled in, as Rgpd_ does, before
 * any method runs.
 */
package com.brilezo.gallegoFalcon.JD.Ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.brilezo.gallegoFalcon.JD.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;

@EBean
public class Rgpd {

    public static String LOG_ID = "JD_"+Rgpd.class.getSimpleName();
    private static String SHARED_PREF_NAME = "RGPD_PREFERENCES";
    @RootContext
    Activity activity;

    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    @StringRes
    String privacy;
    @StringRes
    String pubId;
    /**
     * Receives rgpdNext when the flow may go on; set it before calling an entry point, since the
     * callbacks use it without a null check.
     */
    private RgpdListener parent;

    public void setParent(RgpdListener parent) {
        this.parent = parent;
    }

    /**
     * Both this flag and CONSENT_GIVEN read false until storeConsent has run once.
     */
    public boolean isNoEea() {
        SharedPreferences sp = activity.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("NO_EEA", false);
    }
    public boolean isConsentGiven() {
        SharedPreferences sp = activity.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("CONSENT_GIVEN", false);
    }
    /**
     * Returns false only when consent was stored from an EEA request as non-personalized. After
     * storeConsent(true, false, false) it returns false, and with nothing stored it returns true.
     */
    public boolean isPersonalizedAds() {
        SharedPreferences sp = activity.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (!sp.getBoolean("CONSENT_GIVEN", false))
            return true;
        if (sp.getBoolean("NO_EEA", false))
            return true;
        else
            return sp.getBoolean("PERSONALIZED", true);
    }
    /**
     * Written before the caller goes on, so a read inside rgpdNext sees the new values.
     */
    void storeConsent (boolean given, boolean personalized, boolean noEea) {
        SharedPreferences sp = activity.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("NO_EEA", noEea);
        editor.putBoolean("CONSENT_GIVEN", given);
        editor.putBoolean("PERSONALIZED", personalized);
        editor.commit();
    }
    public void getConsentInformationWithForm() {
        // Kept in the field because onConsentFormClosed writes the user's choice back through it,
        // and showConsentForm is only reached after this assignment.
        consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {pubId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(LOG_ID, "Info updated: " + consentStatus.name());
                ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
                // Outside the EEA no form is needed, so all three flags are stored as true. Inside
                // it, UNKNOWN opens the form, whose callbacks call rgpdNext later.
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    Log.d(LOG_ID,"NO EEA");
                    storeConsent(true, true, true);
                    parent.rgpdNext();
                } else
                    if (consentStatus.equals(ConsentStatus.UNKNOWN))
                        showConsentForm();
                    else if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                        // A known PERSONALIZED status is reused without asking again; the else
                        // branch stores every other known status as non-personalized.
                        storeConsent(true, true, false);
                        parent.rgpdNext();
                    } else {
                        storeConsent(true, false, false);
                        parent.rgpdNext();
                    }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Nothing is stored on failure, so the read methods keep their earlier values, or
                // their defaults on a first run.
                Log.e(LOG_ID, "Info error: " + errorDescription);
                parent.rgpdNext();
            }
        });
    }

    /**
     * Shows the form to every EEA request, whatever status is already known. Here rgpdNext is
     * called only from the form callbacks, not after the no-EEA store or a failed request.
     */
    public void getConsentInformationAlwaysWithForm() {
        consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {pubId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(LOG_ID, "Info updated: " + consentStatus.name());
                ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    Log.d(LOG_ID,"NO EEA");
                    storeConsent(true, true, true);
                } else
                    showConsentForm();
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(LOG_ID, "Info error: " + errorDescription);
            }
        });
    }

    private void showConsentForm() {
        URL privacyUrl = null;
        consentForm = null;
        try {
            privacyUrl = new URL(privacy);
        } catch (MalformedURLException e) {
            // privacyUrl stays null after a malformed privacy string and is passed to the builder
            // as is.
            e.printStackTrace();
        }
        // The field is assigned before load() so that onConsentFormLoaded, which shows the form
        // through it, finds the built instance.
        consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(LOG_ID, "Form loaded");
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormOpened() {
                        Log.d(LOG_ID, "Form opened");
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // The ad-free choice opens the store page of the package named by
                        // R.string.paid_version. It stores nothing and does not call rgpdNext.
                        if (userPrefersAdFree) {
                            String packageName = activity.getString(R.string.paid_version);
                            // open the paid version in the store
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            }
                            catch (ActivityNotFoundException anfe) {
                                // Reached when no app handles the market: scheme; the same package
                                // id goes to the web store page.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        } else {
                            Log.d(LOG_ID, "Form closed: " + consentStatus.name());
                            // A status other than the two checked below is passed to the SDK and
                            // leaves the stored flags unchanged, but rgpdNext is still called.
                            consentInformation.setConsentStatus(consentStatus);
                            if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED))
                                storeConsent(true, false, false);
                            else if (consentStatus.equals(ConsentStatus.PERSONALIZED))
                                storeConsent(true, true, false);
                            parent.rgpdNext();
                        }
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.e(LOG_ID, "Form error: " + errorDescription);
                        parent.rgpdNext();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }
}
