/*
 * Contract for a source that loads data through a replaceable fetcher: refresh runs the current
 * fetcher and each result is pushed to the registered observers.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;

/**
 * 所有会暴露数据接口的对象，都必须实现DataProvider接口
 *
 * @param <DATA> DataProvider的泛型类型
 */
public interface DataProvider<DATA> {
    void setFetcher(DataFetcher<DATA> fetcher);

    void refresh();

    void registerDataObserver(DataObserver<DATA> observer);

    void unregisterDataObserver(DataObserver<DATA> observer);
}
