/*
 * Composite provider that builds fresh child providers on each loadAd. One is an interstitial
 * provider for its own scene and one is a native provider fixed to CLICK_ACTIVE. It hands both the
 * listener it holds and starts both loads together, so results from either child reach that same
 * listener.
 */
package com.talrabex.android.input.simeji.theme.ad.provider;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ad.AdConsts;

import java.util.ArrayList;
import java.util.List;

/**
 * AD Main Provider
 */

public class AdMainProvider extends AbsAdProvider {

    /**
     * Facebook插屏广告Provider
     */
    FacebookInterstitialAdProvider mFacebookInterstitialAdProvider;

    /**
     * Facebook native
     */
    private FacebookNativeAdProvider mFacebookNativeProvider;

    public AdMainProvider(Context ctx, AdConsts.AdScene adScene) {
        super(ctx, adScene);
    }

    @Override
    public boolean filter() {
        return true;
    }

    @Override
    public void loadAd() {
        List<IAdProvider> lstProviders = new ArrayList<>();
        mFacebookInterstitialAdProvider = new FacebookInterstitialAdProvider(mContext, mAdScene);
        // The native child always uses CLICK_ACTIVE, whatever scene this provider was created
        // with.
        mFacebookNativeProvider = new FacebookNativeAdProvider(mContext, AdConsts.AdScene.CLICK_ACTIVE);

        lstProviders.add(mFacebookInterstitialAdProvider);
        lstProviders.add(mFacebookNativeProvider);
        loadAll(lstProviders);
    }

    private void loadAll(List<IAdProvider> lstProviders) {
        if (null != lstProviders) {
            for (IAdProvider provider : lstProviders) {
                if (null != provider && provider.filter()) {
                    // The listener is copied into each child here, so setAdListener must be called
                    // on this provider before loadAd. A listener set later does not reach the
                    // children.
                    provider.setAdListener(mAdLoadListener);
                    provider.loadAd();
                }
            }
        }
    }

    /**
     * Destroys both children's SDK ads and detaches their listeners, then detaches its own.
     */
    @Override
    public void clean() {
        if (null != mFacebookInterstitialAdProvider) {
            mFacebookInterstitialAdProvider.clean();
        }
        if (null != mFacebookNativeProvider) {
            mFacebookNativeProvider.clean();
        }
        removeAdListener();
    }


}
