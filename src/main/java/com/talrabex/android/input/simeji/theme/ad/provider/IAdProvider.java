/*
 * Ad source contract: set the listener, check filter, call loadAd, then clean to release.
 */
package com.talrabex.android.input.simeji.theme.ad.provider;

public interface IAdProvider {

    void setAdListener(AdLoadListener listener);

    /**
     * 根据条件确认是否可以load ad
     */
    boolean filter();

    void loadAd();

    void clean();

}
