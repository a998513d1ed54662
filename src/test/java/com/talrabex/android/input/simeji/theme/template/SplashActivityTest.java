/*
 * Tests SplashActivity's timing. The progress bar starts at 20 and gains 20 for each fifth of
 * AD_SPLASH_TIME. MainActivity opens as soon as the ad loads. If the ad scene has let go of the
 * splash, MainActivity opens only after the bar has reached 100 and one more fifth has passed. In
 * both cases the splash starts MainActivity through its own startActivity.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsTheStickerTextsAndOpensMainOnceTheAdHasLoaded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppHost.shownTexts(splash.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Cool stickers for Facemoji Keyboard", "Powered by Facemoji Keyboard")));
        ProgressBar progress = (ProgressBar) splash.findViewById(R.id.progressBar);
        // The bar starts at 20, and after one fifth of AD_SPLASH_TIME it reads 40 with nothing
        // started yet.
        assertEquals(20, progress.getProgress());
        AppHost.idleMain(Duration.ofMillis(SplashActivity.AD_SPLASH_TIME / 5));
        assertEquals(40, progress.getProgress());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // the stand-in's ad arrives a second after it was asked for
        AppHost.idleMain(Duration.ofMillis(300));
        // Once the ad has loaded, the splash starts MainActivity and finishes itself before the
        // time is up.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheAdTheProgressStepsUpAndMainOpensWhenTheTimeIsUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the ad scene lets go of the splash screen before the ad comes, so the ad can't open MainActivity
        SplashScene.getInstance(splash).removeActivity();
        ProgressBar progress = (ProgressBar) splash.findViewById(R.id.progressBar);
        AppHost.idleMain(Duration.ofMillis(SplashActivity.AD_SPLASH_TIME / 5));
        // The same steps happen without the ad: 40 after the first fifth.
        assertEquals(40, progress.getProgress());
        // Three more fifths add 60, reaching 100. The extra 100 ms makes sure the last step has
        // run.
        AppHost.idleMain(Duration.ofMillis(SplashActivity.AD_SPLASH_TIME * 3 / 5 + 100));
        assertEquals(100, progress.getProgress());
        // A full bar alone does not open MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One further fifth after the bar is full, the splash starts MainActivity.
        AppHost.idleMain(Duration.ofMillis(SplashActivity.AD_SPLASH_TIME / 5));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
