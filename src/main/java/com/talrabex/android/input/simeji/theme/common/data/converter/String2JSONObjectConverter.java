/*
 * Parses a wrapped string fetcher's text as a JSON object, giving null for null text and for text
 * that is not an object, so callers handle one no-data value.
 */
package com.talrabex.android.input.simeji.theme.common.data.converter;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class String2JSONObjectConverter implements DataFetcher<JSONObject> {
    private final DataFetcher<String> mFetcher;

    public String2JSONObjectConverter(DataFetcher<String> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public JSONObject fetch() {
        String text = mFetcher.fetch();
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
