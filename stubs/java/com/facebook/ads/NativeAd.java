// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a native ad for a
// placement. loadAd reports it loaded on the main thread; no ad is fetched.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    AdListener mListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        reportLoaded(this);
    }

    void reportLoaded(final Ad ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded(ad);
                }
            }
        });
    }

    @Override
    public void destroy() {
        mListener = null;
    }
}
