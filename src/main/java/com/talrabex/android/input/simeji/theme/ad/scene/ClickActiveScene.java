/*
 * Keeps one process-wide scene that caches a Facebook native ad for a later impression. loadAd
 * builds a FacebookNativeAdProvider for the CLICK_ACTIVE scene, registers this object as its
 * listener and starts loading if the provider's filter passes. onSuccessful then stores a matching
 * result in mCacheNativeAdData, and SplashScene can fill the same slot through
 * setCacheNativeAdData. showCacheNativeAd uses the cache once and then empties it. releaseAll
 * cleans the provider and drops the singleton.
 */
package com.talrabex.android.input.simeji.theme.ad.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.AdLog;
import com.talrabex.android.input.simeji.theme.ad.AdUtils;
import com.talrabex.android.input.simeji.theme.ad.CommonAdData;
import com.talrabex.android.input.simeji.theme.ad.provider.AdLoadListener;
import com.talrabex.android.input.simeji.theme.ad.provider.FacebookNativeAdProvider;
import com.talrabex.android.input.simeji.theme.common.Logging;
import com.facebook.ads.NativeAd;

/**
 * 点击激活广告场景
 */
public class ClickActiveScene extends AbsAdScene implements AdLoadListener {

    private static ClickActiveScene sMe;

    // 广告场景
    private AdConsts.AdScene mScene;

    private FacebookNativeAdProvider mAdProvider;

    private boolean mIsRelease = false;

    private boolean mAdClosed;

    private CommonAdData mCacheNativeAdData;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ClickActiveScene(Context context) {
        super(context);
    }

    /**
     * Lazily creates the singleton with double-checked locking, so the context from the first call
     * is kept and the context passed to later calls is ignored.
     */
    public static ClickActiveScene getInstance(Context context) {
        if (sMe == null) {
            synchronized (ClickActiveScene.class) {
                if (sMe == null) {
                    sMe = new ClickActiveScene(context);
                }
            }
        }
        return sMe;
    }

    /**
     * 展示缓存的原生广告，有缓存时返回true
     */
    public boolean showCacheNativeAd() {
        if (mCacheNativeAdData != null) {
            if (mCacheNativeAdData.isNativeAd && mCacheNativeAdData.adData instanceof NativeAd) {
                AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.IMP, AdUtils.getRealScene(mCacheNativeAdData.adScene));
                onShow(mCacheNativeAdData);
            }
            // The slot is cleared and true returned even when the payload is not a NativeAd, so
            // such an entry is discarded without an impression being logged.
            mCacheNativeAdData = null;
            return true;
        } else {
            return false;
        }
    }

    /******************************************
     * IAdScene的实现
     ******************************************/

    /**
     * 获取广告
     *
     */
    @Override
    public void loadAd() {
            // Facebook Native AD
            mAdProvider = new FacebookNativeAdProvider(mContext,
                    AdConsts.AdScene.CLICK_ACTIVE);
            if (mAdProvider.filter()) {
                mAdProvider.setAdListener(this);
                mAdProvider.loadAd();
            }
        // The flag is cleared even when the filter rejected the load, so a result arriving later
        // is still accepted by onSuccessful.
        mIsRelease = false;
    }

    @Override
    public void releaseAll() {
        if (mAdProvider != null) {
            mAdProvider.clean();
        }
        // With sMe null, the next getInstance call builds a new scene with an empty cache.
        sMe = null;
    }

    /******************************************
     * AdLoadListener interface
     ******************************************/

    @Override
    public void onSuccessful(final CommonAdData adData) {
        // Only a native result whose payload is a NativeAd replaces the cache; a null result or
        // any other type leaves an earlier cached ad in place.
        if (!mIsRelease) {
            if (adData != null && adData.isNativeAd) {
                if (adData.adData instanceof NativeAd) {
                    mCacheNativeAdData = adData;
                }
            }

        }
    }

    @Override
    public void onFailed(Object adError) {
    }

    @Override
    public void onClick(Object data) {
        if (data instanceof CommonAdData) {
            Logging.D("onclick");
        }
    }

    @Override
    public void onClose(Object data) {
        mAdClosed = true;
    }

    @Override
    public void onShow(Object data) {
        if (data instanceof CommonAdData) {
            Logging.D("onShow");
        }
    }

    /**
     * Stores the data without a type check; showCacheNativeAd checks the type when it uses the
     * entry.
     */
    public void setCacheNativeAdData(CommonAdData adData){
        mCacheNativeAdData = adData;
    }

}
