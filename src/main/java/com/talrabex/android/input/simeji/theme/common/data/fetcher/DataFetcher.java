package com.talrabex.android.input.simeji.theme.common.data.fetcher;

/**
 * Gets one piece of data, on the calling thread; null when there is none.
 */
public interface DataFetcher<T> {
    /**
     * Converters wrap one fetcher in another, each passing a null on unchanged.
     */
    T fetch();
}
