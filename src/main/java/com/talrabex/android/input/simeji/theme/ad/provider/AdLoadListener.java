package com.talrabex.android.input.simeji.theme.ad.provider;

import com.talrabex.android.input.simeji.theme.ad.CommonAdData;

/**
 * onSuccessful receives a wrapped CommonAdData. The other callbacks receive raw SDK objects such
 * as Ad or AdError.
 */
public interface AdLoadListener {

    /**
     * ad load successful
     *
     * @param adData -- ad data
     */
    void onSuccessful(CommonAdData adData);

    /**
     * ad show.
     *
     * @param ad -- ad unit
     */
    void onShow(Object ad);

    /**
     * ad get failed.
     *
     * @param error -- error
     */
    void onFailed(Object error);

    /**
     * ad click.
     *
     * @param ad -- ad
     */
    void onClick(Object ad);

    /**
     * close.
     */
    void onClose(Object ad);

}
