package com.talrabex.android.input.simeji.theme.common.data.converter;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the server's envelope {"errno": 0, "data": ...} and hands on the data as text; null when
 * errno is not 0 or the answer is not JSON.
 */
public class ServerJsonConverter implements DataFetcher<String> {
    private final DataFetcher<String> mFetcher;

    public ServerJsonConverter(DataFetcher<String> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public String fetch() {
        String text = mFetcher.fetch();
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // data may be an object, array, string or number, and toString gives JSON text for
            // objects and arrays. A missing errno counts as -1, so such an answer gives null.
            Object data = json.opt("data");
            return json.optInt("errno", -1) == 0 && data != null ? data.toString() : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
