package com.brilezo.gallegoFalcon.JD;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.brilezo.gallegoFalcon.JD.activity.Splash_;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the phone: starts the app from the manifest's launcher entry and runs its main thread
 * while real time passes (its timers and background work are real). Its test is the README's
 * start: mvn test -Dtest=Phone -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    /** The launcher entry's intent, as a phone builds it, with the extras of the given one. */
    static ActivityController<Activity> launch(Intent extras) throws ClassNotFoundException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertNotNull("no launcher entry", launcher);
        launcher.putExtras(extras);
        return open(launcher);
    }

    /** Opens the activity that the intent names, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Opens what the activity started last, as the phone would. */
    static <T extends Activity> ActivityController<T> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return open(next);
    }

    /**
     * Opens the main screen as Splash opens it; offline, so the splash ad fails at once and Splash
     * goes straight on.
     */
    static ActivityController<Activity> openMain(Intent extras) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = launch(extras).get();
        waitFor("the main screen", splash::isFinishing);
        return follow(splash);
    }

    /** Runs the main thread until the condition holds; fails after 15 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main thread while the given real time passes. */
    static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    @Test
    public void start() throws Exception {
        Activity splash = launch(new Intent()).get();
        View start = splash.findViewById(R.id.buttonStart);
        waitFor("the start button", () -> start.getVisibility() == View.VISIBLE || splash.isFinishing());
        if (!splash.isFinishing()) {
            start.performClick();
        }
        Activity main = follow(splash).get();
        pass(1000);
        System.out.println("Open: " + main.getClass().getSimpleName() + " after " + Splash_.class.getSimpleName());
    }
}
