/*
 * Parses a wrapped string fetcher's text as a JSON array, giving null for null text and for text
 * that is not an array, so callers handle one no-data value.
 */
package com.talrabex.android.input.simeji.theme.common.data.converter;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;

import org.json.JSONArray;
import org.json.JSONException;

public class String2JSONArrayConverter implements DataFetcher<JSONArray> {
    private final DataFetcher<String> mFetcher;

    public String2JSONArrayConverter(DataFetcher<String> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public JSONArray fetch() {
        String text = mFetcher.fetch();
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
