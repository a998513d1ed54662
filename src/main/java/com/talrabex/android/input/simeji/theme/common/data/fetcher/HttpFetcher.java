/*
 * Fetches a URL's text through NetworkUtils.get on the calling thread; the tests show failure
 * yields null.
 */
package com.talrabex.android.input.simeji.theme.common.data.fetcher;

import com.baidu.simeji.common.network.NetworkUtils;

public class HttpFetcher implements DataFetcher<String> {
    private final String mUrl;

    public HttpFetcher(String url) {
        mUrl = url;
    }

    @Override
    public String fetch() {
        return NetworkUtils.get(mUrl);
    }
}
