/*
 * Tests InstallPopupWindow, the prompt to get or update the keyboard, shown over a fresh
 * MainActivity for this pack's name. The description changes with whether the keyboard is
 * installed. The install button opens Google Play for the keyboard, and each of the two buttons
 * checked dismisses the popup.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallPopupWindowTest {

    /**
     * Builds a MainActivity, then shows the popup with the install image and this pack's display
     * name.
     */
    private static InstallPopupWindow show() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstallPopupWindow popup = new InstallPopupWindow(main, R.drawable.install_popup_window_img, "Ugh Stickers");
        popup.show();
        return popup;
    }

    @Test
    public void installOpensGooglePlayForTheKeyboard() {
        InstallPopupWindow popup = show();
        CharSequence desc = ((TextView) popup.findViewById(R.id.text_desc)).getText();
        // Without the keyboard installed, the description holds exactly three bold spans, and the
        // first one covers the word "emojis".
        StyleSpan[] bold = ((Spanned) desc).getSpans(0, desc.length(), StyleSpan.class);
        assertEquals("emojis", desc.subSequence(((Spanned) desc).getSpanStart(bold[0]), ((Spanned) desc).getSpanEnd(bold[0])).toString());
        assertEquals(3, bold.length);

        popup.findViewById(R.id.action_install).performClick();
        // Install opens the keyboard's Google Play page and closes the popup.
        assertTrue(shadowOf(App.instance).getNextStartedActivity().getDataString()
                .contains("details?id=" + Constants.SIMEJI_PACKAGE_NAME));
        assertFalse(popup.isShowing());
    }

    @Test
    public void noDismissesAndAnInstalledKeyboardIsToBeUpdated() {
        // Any installed version, here 1, switches the description to the update wording that names
        // this pack.
        AppHost.installSimeji(1);
        InstallPopupWindow popup = show();
        assertEquals("Update Facemoji Keyboard to use Ugh Stickers \ud83d\ude01\u263a\ufe0f",
                ((TextView) popup.findViewById(R.id.text_desc)).getText().toString());
        popup.findViewById(R.id.action_no).performClick();
        assertFalse(popup.isShowing());
    }
}
