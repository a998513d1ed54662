/*
 * Callback that a provider invokes once for each data value it delivers.
 */
package com.talrabex.android.input.simeji.theme.common.data.observer;

public interface DataObserver<DATA> {

    void onDataChanged(DATA data);
}
