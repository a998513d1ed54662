/*
 * Robolectric tests of the sticker tab list. They open MainActivity through AppHost, reach the
 * list's TabListViewAdapter and the TabLoadPage behind it, and check paging, row layout,
 * measuring, the per-item state image and the empty-list retry. The UI is driven synchronously.
 * Background loads are awaited with AppHost.idleUntil or AppHost.idleMain. The state-image test
 * needs its steps in order (nothing installed, then installed, then applied), because each step
 * changes the image that the first row shows.
 */
package com.talrabex.android.input.simeji.theme.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.StickerTabPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabLoadPageTest {
    /**
     * Package prefix of the list items; the first entry is this plus "cat".
     */
    private static final String STICKER = "com.talrabex.android.input.simeji.global.sticker.";

    @Test
    @Config(qualifiers = "h360dp")
    public void stickerTabFillsPageByPageWithoutThisApp() {
        MainActivity main = AppHost.startMainActivity().get();
        ListView list = AppHost.stickerList(main);
        TabListViewAdapter adapter = AppHost.adapterOf(list);
        TabLoadPage stickers = adapter.getTabLoadPage();
        // The cat package must come first, because the row-0 titles and the image URL checked
        // below belong to the first two entries.
        assertEquals(STICKER + "cat", adapter.getData().optJSONObject(0).optString("package"));

        // two items a row, then the privacy row
        assertEquals(3, adapter.getCount());
        // Passing a null convertView inflates a fresh row on every call. Row 0 holds the first and
        // second entries side by side.
        View row = adapter.getView(0, null, list);
        assertEquals("Cat Moods", ((TextView) row.findViewById(R.id.item_stamp_title_1)).getText().toString());
        assertEquals("Dog Days", ((TextView) row.findViewById(R.id.item_stamp_title_2)).getText().toString());
        // Three entries fill row 0 and half of row 1, and the privacy row follows, so the count is
        // 3. The empty second slot of row 1 is INVISIBLE rather than GONE, so it still takes up
        // its space.
        assertEquals(View.INVISIBLE, adapter.getView(1, null, list).findViewById(R.id.item_2).getVisibility());
        // Passes only once Fresco has fetched and decoded the cat image into its bitmap memory
        // cache.
        assertTrue(AppHost.idleUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(
                Uri.parse("https://global.skins-api.example/img/sticker_cat.png"))));

        // scrolling to the end loads the next page, the last one
        main.findViewById(R.id.nested_scroll_view).scrollTo(0, 100000);
        // Scrolling far past the end makes the page ask for the next page, which brings the data
        // from 3 entries to 5.
        assertTrue(AppHost.idleUntil(() -> adapter.getData().length() == 5));
        // Another refresh after the last page must not add entries. After a second of idling the
        // data is still 5 long.
        stickers.refresh();
        AppHost.idleMain(Duration.ofSeconds(1));
        assertEquals(5, adapter.getData().length());
    }

    @Test
    public void listWithItemsIsMeasuredBeforeItsFirstLayout() {
        MainActivity main = AppHost.startMainActivity().get();
        TabListViewAdapter adapter = AppHost.adapterOf(AppHost.stickerList(main));
        // A separate TabViewPage view built on the same adapter is never attached to a window, so
        // measuring it happens before any layout pass.
        ListView list = (ListView) new TabViewPage().getView(main, adapter, null).findViewById(R.id.gallery_list);
        // An exact width of 480 and an unspecified height make the list report its full content
        // height, not a clipped one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // the header and the rows under it
        assertTrue(list.getMeasuredHeight() > list.getAdapter().getView(0, null, list).getMeasuredHeight());
    }

    @Test
    public void stateImageFollowsInstallAndApply() {
        MainActivity main = AppHost.startMainActivity().get();
        ListView list = AppHost.stickerList(main);
        TabListViewAdapter adapter = AppHost.adapterOf(list);
        // With no package installed, the first item shows the download image.
        assertEquals(R.drawable.img_download, stateImage(adapter, list));

        PackageInfo cat = new PackageInfo();
        cat.packageName = STICKER + "cat";
        // Installing a package under the cat name switches the same item to the apply image. Each
        // getView call reads the installed state again.
        shadowOf(main.getPackageManager()).installPackage(cat);
        assertEquals(R.drawable.img_apply, stateImage(adapter, list));

        // Marking the package as applied switches the item once more, to the applied image.
        adapter.getTabLoadPage().addAppliedPackage(STICKER + "cat");
        assertEquals(R.drawable.img_applied, stateImage(adapter, list));
    }

    /**
     * Inflates row 0 anew and returns the resource id that Robolectric recorded for the drawable
     * of the first item's state ImageView.
     */
    private static int stateImage(TabListViewAdapter adapter, ListView list) {
        ImageView state = (ImageView) adapter.getView(0, null, list).findViewById(R.id.item_img_1);
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void emptyListShowsRetryAfterThreeSecondsAndRefreshLoadsAgain() {
        // Built directly, so this test's own page, not the default tab, owns the content view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous provider read a value that the test changes
        // later. Starting at 100 shifts the first request to a page with no stickers.
        final int[] pageOffset = {100};
        // Overrides only the data provider, so the page keeps its real empty-list and retry
        // handling while the test controls which page is requested.
        StickerTabPage page = new StickerTabPage(main, main, main) {
            @Override
            protected TabDataProvider getTabDataProvider() {
                return new TabDataProvider() {
                    @Override
                    public void refreshData(int page) {
                        refresh("https://global.example/smallapp/sticker/androidI18n/getApkStickerList?", page + pageOffset[0]);
                    }
                };
            }
        };
        // The clock is read before the view is created, so the measured time covers the whole wait
        // until the retry view appears.
        long attached = SystemClock.uptimeMillis();
        View view = page.onCreateView();
        main.setContentView(view);
        View retry = view.findViewById(R.id.refresh_view);
        assertTrue(AppHost.idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        // The retry view must not appear before TabLoadPage.REFRESHING_TIME has passed.
        assertTrue(SystemClock.uptimeMillis() - attached >= TabLoadPage.REFRESHING_TIME);

        // the empty page counts as read: the refresh asks for the second, which has two stickers
        pageOffset[0] = 0;
        // With the offset now 0, the click requests the second page.
        view.findViewById(R.id.refresh_btn).performClick();
        TabListViewAdapter adapter = AppHost.adapterOf((ListView) view.findViewById(R.id.gallery_list));
        assertTrue(AppHost.idleUntil(() -> adapter.getData().length() == 2));
        // Once data has arrived, the retry view is GONE and no longer INVISIBLE.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
