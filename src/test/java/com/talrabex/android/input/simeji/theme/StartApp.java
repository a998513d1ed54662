package com.talrabex.android.input.simeji.theme;

import android.app.Activity;

import com.talrabex.android.input.simeji.theme.template.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the README's start command does: the App of the
 * manifest, then the launcher SplashActivity, whose timer runs; prints what the screen that follows
 * shows. Not named as a test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Runs itself through JUnitCore so RobolectricTestRunner sets up the Android environment
        // before the test touches Android classes.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 only when the run succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity activity = AppHost.startMainActivity().get();
        // Five more seconds let pages filled from background threads appear before the screen is
        // printed.
        AppHost.idleMain(Duration.ofSeconds(5));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppHost.shownTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
