/*
 * Follows the splash and click-active ad scenes through their statistic events. Each step counts
 * how often the received log already holds the events, drives the app, then forces statistic sends
 * until every count grows.
 */
package com.talrabex.android.input.simeji.theme.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.ad.scene.ClickActiveScene;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.template.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashSceneTest {

    /**
     * Both scenes are singletons that keep cached ads across tests in one JVM; releasing them
     * gives each test empty caches.
     */
    @Before
    public void forgetEarlierAds() {
        SplashScene.getInstance(App.instance).releaseAll();
        ClickActiveScene.getInstance(App.instance).releaseAll();
    }

    /**
     * The received log only grows across tests, so each event is checked against its count before
     * the step rather than for mere presence. An empty value matches only events sent with an
     * empty value.
     */
    private static int[] counts(int... ids) {
        int[] counts = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            counts[i] = AppHost.timesReceived(ids[i], "");
        }
        return counts;
    }

    private static void assertSent(int[] ids, int[] before) {
        for (int i = 0; i < ids.length; i++) {
            assertTrue("event " + ids[i], AppHost.statisticSent(ids[i], "", before[i]));
        }
    }

    @Test
    public void theSplashAdIsCachedAndShownOnALaterResumeThenOnBack() {
        // splash start: request, fill
        int[] start = {300107, 300108};
        int[] beforeStart = counts(start);
        ActivityController<MainActivity> main = AppHost.startMainActivity();
        assertSent(start, beforeStart);

        // the first start shows no ad; a later resume shows the cached one and asks for the next
        int[] resume = {300109, 300112, 300113};
        int[] beforeResume = counts(resume);
        // Pausing and resuming the same activity counts as the later resume. The first start
        // showed no ad, so this one shows the cached ad and requests the next.
        main.pause().resume();
        AppHost.idleMain(Duration.ofMillis(100));
        assertSent(resume, beforeResume);

        // back shows the ad that came since, as the exit ad
        int[] exit = {300117};
        int[] beforeExit = counts(exit);
        main.get().onBackPressed();
        assertSent(exit, beforeExit);
    }

    @Test
    public void theClickActiveNativeAdIsLoadedCachedAndShown() {
        int[] ids = {300119, 300120};
        int[] before = counts(ids);
        ClickActiveScene scene = ClickActiveScene.getInstance(App.instance);
        scene.loadAd();
        AppHost.idleMain(Duration.ofMillis(100));
        assertSent(ids, before);
        int[] shown = {300121};
        int[] beforeShown = counts(shown);
        // The cache holds a single native ad. The first show takes it, so a second show right away
        // finds none and returns false.
        assertTrue(scene.showCacheNativeAd());
        assertFalse(scene.showCacheNativeAd());
        assertSent(shown, beforeShown);
    }
}
