/*
 * Tab provider whose page n request appends page=n to the emoji list address, which already ends
 * with '&'; fetches run asynchronously.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

public class EmojiDataProvider extends TabDataProvider {

    @Override
    public void refreshData(int page) {
        refresh("https://global.example/smallapp/emoji/androidI18n/getApkEmojiList?app_version=2000&", page);
    }
}
