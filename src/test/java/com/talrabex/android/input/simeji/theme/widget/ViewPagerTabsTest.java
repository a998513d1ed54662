/*
 * Checks that ViewPagerTabs and NestedViewPager follow each other both ways: tapping a tab title
 * pages the pager there, and setting the pager's page moves the tab selection back.
 */
package com.talrabex.android.input.simeji.theme.widget;

import static org.junit.Assert.assertEquals;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.components.NestedViewPager;
import com.talrabex.android.input.simeji.theme.template.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTabsTest {

    @Test
    public void tappingATitleShowsItsPageAndPagingMovesTheSelection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPagerTabs tabs = (ViewPagerTabs) main.findViewById(R.id.view_pager_tabs);
        NestedViewPager pager = (NestedViewPager) main.findViewById(R.id.tab_view_pager);
        tabs.getChildAt(1).performClick();
        // Idles for 500 ms so the page change started by the tap settles before the current item
        // is read.
        AppHost.idleMain(Duration.ofMillis(500));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelection());
        // Paging by code updates the tab selection straight away, with no idling needed.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelection());
    }
}
