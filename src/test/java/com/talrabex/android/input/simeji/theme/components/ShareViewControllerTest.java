/*
 * Checks the sticker share popup: which share apps it offers, the send intent it starts for a
 * chosen app, the system chooser, and the toast for an app that is gone. It also checks the share
 * button in the popup shown while a pack is applied. Share apps are registered in Robolectric's
 * package manager, and started activities are read back from the app's shadow.
 */
package com.talrabex.android.input.simeji.theme.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.template.ApplyingPopupWindow;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.StickerSharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareViewControllerTest {
    /**
     * The app's own package name; the shared text must link to its store page under this id.
     */
    private static final String PACK = "com.talrabex.android.input.simeji.global.sticker.ugh.top";

    /** An app that takes shared images; installed, or only still listed as a share target. */
    private static void shareApp(String pkg, boolean installed) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = pkg;
        target.activityInfo.name = pkg + ".Share";
        // The resolve entry is tied to an image ACTION_SEND aimed at this package. The popup can
        // therefore find the app as a share target even when no PackageInfo is installed for it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkg);
        shadowOf(App.instance.getPackageManager()).addResolveInfoForIntent(send, target);
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(App.instance.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Taps the main screen's share button and returns the popup it opens, failing unless that
     * popup is a showing StickerSharePopupWindow.
     */
    private static Dialog openShare(MainActivity main) {
        main.findViewById(R.id.share).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof StickerSharePopupWindow && popup.isShowing());
        return popup;
    }

    @Test
    public void shareSendsTheImageAndTheLinkToTheChosenApp() {
        shareApp("com.whatsapp", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog popup = openShare(main);
        popup.findViewById(R.id.share_whatsapp).performClick();

        // The chosen app gets a send intent with its package set. The intent carries the store
        // link as text and the sticker image as a stream Uri to a non-empty file, and the popup
        // closes once it is sent.
        Intent sent = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + PACK));
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
        assertFalse(popup.isShowing());
    }

    @Test
    public void onlyInstalledShareAppsShowFourAtMostAndTheSystemShareAlways() {
        // Five share apps are installed. Facebook's and Instagram's buttons show, while
        // Messenger's stays hidden because it was never added. Kik, installed fifth, stays hidden
        // too, in line with the four-button limit the test is named for.
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.whatsapp", "com.instagram.android", "kik.android"};
        for (String app : apps) {
            shareApp(app, true);
        }
        Dialog popup = openShare(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.share_fb).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.share_messenger).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.share_ins).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.share_kik).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.share_sys).getVisibility());

        // The system share button always shows, and tapping it starts a chooser titled "Share to"
        // rather than a send to a fixed app.
        popup.findViewById(R.id.share_sys).performClick();
        Intent chooser = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void aShareAppNoLongerInstalledIsNamedInAToast() {
        // WhatsApp is listed as a share target but not installed, so the tap shows a toast naming
        // it and starts no activity.
        shareApp("com.whatsapp", false);
        Dialog popup = openShare(Robolectric.buildActivity(MainActivity.class).setup().get());
        popup.findViewById(R.id.share_whatsapp).performClick();
        assertEquals("Whatsapp is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(App.instance).getNextStartedActivity());
    }

    @Test
    public void theApplyingPopupSharesToo() {
        // With Simeji installed at the minimum sticker version and set as the current input
        // method, tapping the preview button opens ApplyingPopupWindow.
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION);
        AppHost.useSimeji(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A tap within a second of an earlier one counts as a repeat. Clearing the last tap time
        // keeps the preview click from being dropped after taps made during setup.
        AppHost.forgetLastTap();
        main.findViewById(R.id.gallery_list_preview_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ApplyingPopupWindow);
        // The main looper runs 800 ms before the popup's share button is tapped. That tap starts
        // the system chooser, as the share popup's system button does.
        AppHost.idleMain(Duration.ofMillis(800));
        popup.findViewById(R.id.share_sys).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(App.instance).getNextStartedActivity().getAction());
    }
}
