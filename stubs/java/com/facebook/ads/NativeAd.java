// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a native ad for a
// placement. loadAd reports it loaded on the main thread a second later, as a network would take;
// no ad is fetched.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    static final long LOAD_TIME_MS = 1000;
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

    /**
     * Every load succeeds; the SDK can report a failed load instead.
     */
    void reportLoaded(final Ad ad) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded(ad);
                }
            }
        }, LOAD_TIME_MS);
    }

    @Override
    public void destroy() {
        mListener = null;
    }
}
