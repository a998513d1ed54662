/*
 * Loads one interstitial ad through the Facebook Audience Network SDK and reports it both to an
 * AdLoadListener and to ad statistics. loadAd replaces any previous ad and reads the placement id
 * from resources. It then attaches a callback adapter, which turns SDK events into listener calls
 * plus REQ, FILL, CLICK and ERROR counts, and starts the load. clean destroys the ad and detaches
 * the listener.
 */
package com.talrabex.android.input.simeji.theme.ad.provider;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.AdLog;
import com.talrabex.android.input.simeji.theme.ad.AdUtils;
import com.talrabex.android.input.simeji.theme.ad.CommonAdData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAdProvider extends AbsAdProvider {

    /**
     * InterstitialAd
     */
    InterstitialAd mInterstitialAd;

    public FacebookInterstitialAdProvider(Context ctx, AdConsts.AdScene adScene) {
        super(ctx, adScene);
        init();
    }

    private void init() {
    }

    @Override
    public void loadAd() {
        // Destroying the previous ad keeps one live SDK ad per provider; the identity check in
        // onAdLoaded then ignores the replaced ad.
        if (null != mInterstitialAd) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        String pid = mContext.getResources().getString(R.string.fb_pid);
        AdLog.logI("Facebook PID -- " + pid);

        // An empty or "test" placement id skips the load entirely: no ad is created, no REQ is
        // counted and the listener hears nothing.
        if (TextUtils.isEmpty(pid) || "test".equals(pid)) {
            return;
        }

        mInterstitialAd = new InterstitialAd(mContext, pid);

        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (null != mAdLoadListener) {
                    mAdLoadListener.onShow(ad);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (null != mAdLoadListener) {
                    mAdLoadListener.onClose(ad);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // statistic - error
                AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.ERROR, mAdScene);
                // The error is counted before the listener check, so it is counted even with no
                // listener attached.
                if (null != mAdLoadListener) {
                    mAdLoadListener.onFailed(adError);
                }
                AdLog.logE("Error -- " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Fill is counted and delivered only when a listener is attached and the callback
                // belongs to the current ad. adData carries the SDK Ad so that the caller can show
                // it.
                if (null != mAdLoadListener && ad == mInterstitialAd) {
                    CommonAdData adData = new CommonAdData();
                    adData.isNativeAd = false;
                    adData.adType = AdConsts.AdType.FACEBOOK_INTERSTITIAL;
                    adData.adScene = mAdScene;
                    adData.adData = ad;
                    // statistic - fill
                    AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.FILL, mAdScene);
                    mAdLoadListener.onSuccessful(adData);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                if (null != mAdLoadListener) {
                    // statistic - click
                    AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.CLICK, AdUtils.getRealScene(mAdScene));
                    mAdLoadListener.onClick(ad);
                }
            }
        });

        // REQ is counted once for each loadAd call that gets past the placement-id check.
        mInterstitialAd.loadAd();

        // statistic - req
        AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.REQ, mAdScene);
    }

    @Override
    public boolean filter() {
        return true;
    }

    @Override
    public void clean() {
        if (null != mInterstitialAd) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        removeAdListener();
    }
}
