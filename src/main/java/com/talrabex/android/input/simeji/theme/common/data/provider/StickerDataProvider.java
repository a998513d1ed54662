/*
 * Tab provider whose page n request appends page=n to the sticker list address, which ends with
 * '?'.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

public class StickerDataProvider extends TabDataProvider {

    @Override
    public void refreshData(int page) {
        refresh("https://global.example/smallapp/sticker/androidI18n/getApkStickerList?", page);
    }
}
