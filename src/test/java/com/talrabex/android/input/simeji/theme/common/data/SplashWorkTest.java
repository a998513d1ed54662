/*
 * Checks background work the splash screen starts. It saves the server's minimum keyboard version,
 * stores a shortened share link and prefetches the theme list's first preview images into the
 * image pipeline's disk cache. The version check is also run with no server value.
 */
package com.talrabex.android.input.simeji.theme.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.ShortenUrlExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashWorkTest {

    @Test
    public void splashSavesMinVersionAndShortLinkAndPrefetchesPreviews() {
        AppHost.startMainActivity();

        // the server asks keyboard version 120 for this pack
        assertTrue(AppHost.idleUntil(() ->
                CommonSharePreference.getInt(App.instance, Constants.KEY_SUPPORT_KEYBOARD_MIN_VERSION, 0) == 120));
        // checkSimejiVersionBelow compares the installed Simeji versionCode with the saved
        // minimum: 119 is below 120, and 120 is not. Installing again replaces the earlier package
        // info.
        AppHost.installSimeji(119);
        assertTrue(Utils.checkSimejiVersionBelow(App.instance));
        AppHost.installSimeji(120);
        assertFalse(Utils.checkSimejiVersionBelow(App.instance));

        // The short link is stored in the background, so the test idles until it exists before
        // reading it.
        assertTrue(AppHost.idleUntil(() -> ShortenUrlExecutor.isShortenUrlExists(App.instance)));
        assertTrue(ShortenUrlExecutor.getShortenUrl(App.instance).startsWith("https://shorten.example/s/"));

        // the first page of the theme list is prefetched to the disk cache
        ImageRequest preview = ImageRequest.fromUri(Uri.parse("https://global.skins-api.example/img/theme_galaxy.png"));
        // The cache is checked under the encoded key the pipeline derives from this request, so
        // only a prefetch of that exact image counts.
        assertTrue(AppHost.idleUntil(() -> ImagePipelineFactory.getInstance().getMainDiskStorageCache()
                .hasKey(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(preview))));
    }

    @Test
    public void minVersionFallsBackToThePackTypes() {
        // Nothing in this test saves a server minimum, so the check uses
        // STICKER_MIN_SUPPORT_VERSION. One below counts as below; the constant itself does not.
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION - 1);
        assertTrue(Utils.checkSimejiVersionBelow(App.instance));
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION);
        assertFalse(Utils.checkSimejiVersionBelow(App.instance));
    }
}
