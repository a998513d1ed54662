/*
 * Robolectric tests of what happens when the user applies a pack. The result depends on the
 * keyboard app's state. Missing leads to a download popup that opens Google Play, too old leads to
 * an update prompt, and installed but not in use leads to launching it with the pack. In use, the
 * pack is sent by broadcast and an ApplyingPopupWindow with a preview opens. List items take the
 * same path when installed, or open a GPDialog otherwise. Outcomes are read from Robolectric's
 * records of started activities, broadcasts, dialogs and toasts. Every test starts from a fresh
 * MainActivity after AppHost.forgetLastTap, because a repeat tap within a second is ignored.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.widget.GPDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApplyFlowTest {
    /**
     * This app's own package, expected both as the pack to apply and as the Google Play referrer.
     */
    private static final String PACK = "com.talrabex.android.input.simeji.global.sticker.ugh.top";
    private static final String CAT = "com.talrabex.android.input.simeji.global.sticker.cat";
    /**
     * Prefix of the expected Google Play detail URIs, which end with a package id.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=";

    private MainActivity main;

    @Before
    public void openMainScreen() {
        // Clears the recorded time of the last tap, so a tap from an earlier test cannot make this
        // test's first tap count as a repeat.
        AppHost.forgetLastTap();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the preview button and returns the most recently shown dialog, which is the popup the
     * tap opened.
     */
    private Dialog tapApply() {
        main.findViewById(R.id.gallery_list_preview_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes the next recorded started activity, or null if none remains, and renders it as action,
     * a space, then the data URI. Each call consumes one intent, so a second call sees the next
     * one.
     */
    private static String nextStarted() {
        Intent intent = shadowOf(App.instance).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void withoutSimejiTheDownloadPopupLeadsToGooglePlay() {
        Dialog popup = tapApply();
        assertTrue(popup instanceof InterPopupWindow && popup.isShowing());
        assertEquals("Download", ((Button) popup.findViewById(R.id.action_install)).getText().toString());
        popup.findViewById(R.id.action_install).performClick();
        // With no keyboard app installed, the download button opens Google Play for the keyboard
        // package, with this pack as referrer, and closes the popup.
        assertEquals(Intent.ACTION_VIEW + " " + PLAY + Constants.SIMEJI_PACKAGE_NAME + "&referrer=" + PACK, nextStarted());
        assertFalse(popup.isShowing());
    }

    @Test
    public void theCloseButtonDismissesThePopup() {
        Dialog popup = tapApply();
        popup.findViewById(R.id.action_no).performClick();
        assertFalse(popup.isShowing());
        // Closing starts nothing, so the record of started activities stays empty.
        assertEquals(null, nextStarted());
    }

    @Test
    public void anOldSimejiIsToBeUpdated() {
        // One version below STICKER_MIN_SUPPORT_VERSION is enough to get the "Update Now" wording,
        // which still leads to Google Play.
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION - 1);
        Dialog popup = tapApply();
        assertEquals("Update Now", ((Button) popup.findViewById(R.id.action_install)).getText().toString());
        popup.findViewById(R.id.action_install).performClick();
        assertTrue(nextStarted().contains(PLAY + Constants.SIMEJI_PACKAGE_NAME));
    }

    @Test
    public void simejiNotInUseIsLaunchedWithThisPack() {
        // Exactly the minimum version counts as supported, so this case and the two after it skip
        // the update path.
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION);
        AppHost.useSimeji(false);
        Dialog popup = tapApply();
        assertEquals("Active Now", ((Button) popup.findViewById(R.id.action_install)).getText().toString());
        popup.findViewById(R.id.action_install).performClick();
        // The launch goes to the keyboard package and carries the type "sticker" and this pack, so
        // the keyboard can apply it once it opens.
        Intent launch = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(Constants.SIMEJI_PACKAGE_NAME, launch.getComponent().getPackageName());
        assertEquals("sticker", launch.getStringExtra("type"));
        assertEquals(PACK, launch.getStringExtra("sticker_extpackage"));
    }

    @Test
    public void simejiInUseGetsThePackAndThePreviewOpens() {
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION);
        AppHost.useSimeji(true);
        Dialog popup = tapApply();
        // When the keyboard is in use, no launch happens. The pack is broadcast and the applying
        // popup opens with its animation running.
        assertTrue(popup instanceof ApplyingPopupWindow && popup.isShowing());
        assertNotNull(popup.findViewById(R.id.animation).getAnimation());
        Bundle sent = appliedBundle();
        assertEquals("sticker", sent.getString("type"));
        assertEquals(PACK, sent.getString("sticker_extpackage"));

        // The preview field stays hidden at first and shows after 800 ms of idling. Its private
        // IME options name this pack with the extapk sticker prefix.
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.preview_edit_layout).getVisibility());
        AppHost.idleMain(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.preview_edit_layout).getVisibility());
        assertEquals("simejiglobal_extapk_sticker:" + PACK,
                ((EditText) popup.findViewById(R.id.preview_edit_text)).getPrivateImeOptions());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.share_layout).getVisibility());

        // a second tap within the second does nothing
        main.findViewById(R.id.gallery_list_preview_btn).performClick();
        // A tap within a second of the first opens no new dialog, so the first popup remains the
        // latest.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    /**
     * Scans every broadcast sent so far and keeps the bundle of the last ACTION_APPLY_THEME one.
     * Returns null if there was none.
     */
    private static Bundle appliedBundle() {
        Bundle bundle = null;
        for (Intent intent : shadowOf(App.instance).getBroadcastIntents()) {
            if (Constants.ACTION_APPLY_THEME.equals(intent.getAction())) {
                bundle = intent.getBundleExtra("bundle");
            }
        }
        return bundle;
    }

    /**
     * Sends the broadcast that ThemeBroadcastReceiver listens for, with a result text only when
     * one is given. It then runs the main looper for 100 ms so the receiver handles it before any
     * assertion.
     */
    private static void keyboardAnswers(String result) {
        Intent answer = new Intent(ThemeBroadcastReceiver.FILTER_ACTION_FROM_EXTBROACAST);
        if (result != null) {
            answer.putExtra("result", result);
        }
        App.instance.sendBroadcast(answer);
        AppHost.idleMain(Duration.ofMillis(100));
    }

    @Test
    public void theKeyboardsAnswerIsToastedAndClosesThePopup() {
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION);
        AppHost.useSimeji(true);
        Dialog popup = tapApply();
        keyboardAnswers("Stickers applied");
        // The keyboard's result text is shown as a toast, and the applying popup closes.
        assertEquals("Stickers applied", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void withoutSimejiInUseTheAnswerIsOnlyCounted() {
        // Counts earlier sightings of statistic 200002 with "no", so the check after the answer
        // looks for a new send rather than a total.
        int before = AppHost.timesReceived(200002, "no");
        keyboardAnswers("Stickers applied");
        // With no applying popup open, the answer shows no toast and is only recorded as a
        // statistic.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.statisticSent(200002, "no", before));
    }

    @Test
    public void anInstalledListItemIsAppliedAndMarkedWhenTheKeyboardAnswers() {
        AppHost.installSimeji(Constants.STICKER_MIN_SUPPORT_VERSION);
        AppHost.useSimeji(true);
        // The cat package is installed with application metadata marking it as a sticker package,
        // the form the list item's apply path handles.
        PackageInfo cat = new PackageInfo();
        cat.packageName = CAT;
        cat.applicationInfo = new ApplicationInfo();
        cat.applicationInfo.packageName = CAT;
        cat.applicationInfo.metaData = new Bundle();
        cat.applicationInfo.metaData.putInt(Constants.KEY_PACKAGE_TYPE, Constants.PACKAGE_TYPE_STICKER);
        shadowOf(main.getPackageManager()).installPackage(cat);

        ListView list = AppHost.stickerList(main);
        // The first child after the header views is the first row; its item_1 is the cat entry.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyingPopupWindow);
        assertEquals(CAT, appliedBundle().getString("sticker_extpackage"));

        // An answer without a result text still marks the cat entry as applied in a freshly
        // inflated row.
        keyboardAnswers(null);
        ImageView state = (ImageView) AppHost.adapterOf(list).getView(0, null, list).findViewById(R.id.item_img_1);
        assertEquals(R.drawable.img_applied, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aListItemNotInstalledOpensGooglePlayWithTheReferrer() {
        ListView list = AppHost.stickerList(main);
        // A list item that isn't installed opens a GPDialog instead of the apply flow.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GPDialog);
        assertEquals("Get this sticker for FREE on Google Play",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.download).performClick();
        // The download button opens Google Play for the cat package with this pack as referrer,
        // then dismisses the dialog.
        assertEquals(Intent.ACTION_VIEW + " " + PLAY + CAT + "&referrer=" + PACK, nextStarted());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aThemeOffersTheThemeWording() {
        // Built directly with a theme package and a referrer query. The description wording
        // follows from the package: a theme gets "theme", the cat sticker above got "sticker".
        GPDialog dialog = new GPDialog(main, "com.talrabex.android.input.simeji.global.theme.galaxy", "referrer=" + PACK);
        assertEquals("Get this theme for FREE on Google Play",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
    }
}
