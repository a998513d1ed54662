/*
 * Tests EmojiTabPage, built by hand over a fresh MainActivity and set as its content: the list
 * first loads four emoji entries, and a refresh appends one more page, giving five.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.components.TabListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTabPageTest {

    @Test
    public void emojiTabListsTheServersEmojisPageByPage() {
        // MainActivity makes this page for emoji packs; this build is a sticker pack
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Constructed with the activity in all three roles, as StickerTabPage is elsewhere in
        // these tests.
        EmojiTabPage page = new EmojiTabPage(main, main, main);
        View view = page.onCreateView();
        main.setContentView(view);
        ListView list = (ListView) view.findViewById(R.id.gallery_list);
        TabListViewAdapter adapter = AppHost.adapterOf(list);
        assertTrue(AppHost.idleUntil(() -> adapter.getData().length() == 4));
        // Position 1 is used because each emoji row carries a single title view, item_stamp_title.
        View item = adapter.getView(1, null, list);
        assertEquals("Blob Emoji", ((TextView) item.findViewById(R.id.item_stamp_title)).getText().toString());

        // A refresh asks for the next page and appends it, so the fifth entry is the new "Retro
        // Emoji".
        page.refresh();
        assertTrue(AppHost.idleUntil(() -> adapter.getData().length() == 5));
        assertEquals("Retro Emoji", adapter.getData().optJSONObject(4).optString("title"));
    }
}
