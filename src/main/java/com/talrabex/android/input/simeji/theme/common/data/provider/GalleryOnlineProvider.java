/*
 * Tab provider that loads gallery listings page by page from the configured gallery server,
 * fetching asynchronously.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import com.talrabex.android.input.simeji.theme.common.UrlConstant;

public class GalleryOnlineProvider extends TabDataProvider {

    public GalleryOnlineProvider() {
        setAsync(true);
    }

    @Override
    public void refreshData(int page) {
        refresh(UrlConstant.GALLERY_ONLINE_SERVER, page);
    }
}
