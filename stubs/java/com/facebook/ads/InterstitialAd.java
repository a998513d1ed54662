// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): an interstitial for a
// placement. loadAd reports it loaded on the main thread a second later, show reports it displayed; nothing is
// fetched or drawn.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final NativeAd mLoader;
    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
        mLoader = new NativeAd(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
        mLoader.setAdListener(listener);
    }

    @Override
    public void loadAd() {
        mLoader.reportLoaded(this);
    }

    /**
     * Succeeds unloaded given a listener; the SDK's show then fails.
     */
    public boolean show() {
        if (mListener != null) {
            mListener.onInterstitialDisplayed(this);
        }
        return mListener != null;
    }

    @Override
    public void destroy() {
        mListener = null;
        mLoader.destroy();
    }
}
