/*
 * Starts the app through the splash screen, as a launcher does, and checks that the MainActivity
 * it opens shows two tabs, stickers first and then themes.
 */
package com.talrabex.android.input.simeji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.template.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainActivityWithStickerAndThemeTabs() {
        MainActivity main = AppHost.startMainActivity().get();
        // A set App.instance shows that the manifest's App was created before the activities.
        assertTrue(App.instance != null);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.view_pager_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Stickers", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Themes", ((TextView) tabs.getChildAt(1)).getText().toString());
    }
}
