/*
 * Runs the ad flow around the splash screen as a process-wide singleton. preloadAd starts an
 * AdMainProvider for a given scene, and its anonymous listener routes each result by type. A
 * Facebook interstitial is cached in mCacheAdData and the registered splash activity is finished
 * through SplashActivity.finishAndStart. A Facebook native ad is passed on to the ClickActiveScene
 * cache. showCacheAd later shows the cached interstitial once. Closing an ad, or clicking one
 * while the scene is CLICK_ACTIVE, sets one-shot flags that resumeShow reads and resets. The
 * splash activity is held only through a WeakReference that setActivity sets and removeActivity
 * drops.
 */
package com.talrabex.android.input.simeji.theme.ad.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.AdLog;
import com.talrabex.android.input.simeji.theme.ad.AdUtils;
import com.talrabex.android.input.simeji.theme.ad.CommonAdData;
import com.talrabex.android.input.simeji.theme.ad.IAdViewBuilder;
import com.talrabex.android.input.simeji.theme.ad.provider.AdLoadListener;
import com.talrabex.android.input.simeji.theme.ad.provider.AdMainProvider;
import com.talrabex.android.input.simeji.theme.common.Logging;
import com.talrabex.android.input.simeji.theme.template.SplashActivity;
import com.facebook.ads.InterstitialAd;

import java.lang.ref.WeakReference;

/**
 * 启动页广告场景
 */
public class SplashScene extends AbsAdScene implements AdLoadListener {

    private static SplashScene sMe;

    /**
     * interceptBackPress returns the negation of this, so back presses are intercepted until a
     * caller sets it to true.
     */
    public static boolean isExit = false;
    // 广告场景
    private AdConsts.AdScene mScene;

    private AdMainProvider mAdProvider;

    private boolean mIsRelease = false;

    // 广告关闭后置为true，供resumeShow判断
    private boolean mAdClosed = false;

    /**
     * Weak, so this long-lived singleton does not keep the activity reachable; null means no
     * activity is registered.
     */
    private WeakReference<SplashActivity> mSplashActivityRef;

    private AdMainProvider mCacheProvider;

    private CommonAdData mCacheAdData;

    private boolean mIsActiveAdClicked = false;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SplashScene(Context context) {
        super(context);
    }

    /**
     * Same lazy double-checked singleton as ClickActiveScene; only the first call's context is
     * kept.
     */
    public static SplashScene getInstance(Context context) {
        if (sMe == null) {
            synchronized (SplashScene.class) {
                if (sMe == null) {
                    sMe = new SplashScene(context);
                }
            }
        }
        return sMe;
    }

    /**
     * 设置启动页Activity
     *
     * @param activity 启动页Activity
     */
    public void setActivity(SplashActivity activity) {
        mSplashActivityRef = new WeakReference<>(activity);
    }

    /**
     * 移除启动页Activity
     */
    public void removeActivity() {
        if (mSplashActivityRef != null) {
            mSplashActivityRef.clear();
        }
        mSplashActivityRef = null;
    }

    /**
     * 预加载广告
     *
     * @param scene 广告场景
     */
    public void preloadAd(AdConsts.AdScene scene) {
        // mScene is overwritten on every call, and the listener's onClick reads it when the click
        // happens, so a later preload changes which clicks count.
        mScene = scene;
        mCacheProvider = new AdMainProvider(mContext, scene);
        if (mCacheProvider.filter()) {
            AdLoadListener listener = new AdLoadListener() {
                @Override
                public void onSuccessful(CommonAdData data) {
                    // The two type checks are independent, and a result of any other type is
                    // ignored. finishAndStart runs only when an activity reference was registered.
                    if (data.adType == AdConsts.AdType.FACEBOOK_INTERSTITIAL) {
                        mCacheAdData = data;
                        if (mSplashActivityRef != null) {
                            SplashActivity.finishAndStart(mSplashActivityRef);
                        }
                    }
                    if (data.adType == AdConsts.AdType.FACEBOOK_NATIVE) {
                        ClickActiveScene.getInstance(mContext).setCacheNativeAdData(data);
                    }
                }

                @Override
                public void onFailed(Object data) {

                }

                @Override
                public void onClick(Object data) {
                    // Only clicks in the CLICK_ACTIVE scene set the flag, which makes the next
                    // resumeShow return false.
                    if (mScene == AdConsts.AdScene.CLICK_ACTIVE) {
                        mIsActiveAdClicked = true;
                    }
                }

                @Override
                public void onShow(Object data) {

                }

                @Override
                public void onClose(Object data) {
                    mAdClosed = true;
                }
            };
            mCacheProvider.setAdListener(listener);
            mCacheProvider.loadAd();
        }
    }

    /**
     * 展示缓存的插屏广告，有缓存时返回true
     */
    public boolean showCacheAd() {
        // Same one-shot rule as the native cache: the slot is cleared and true returned even if
        // the payload is not an InterstitialAd, and in that case nothing is shown.
        if (mCacheAdData != null) {
            if (!mCacheAdData.isNativeAd && mCacheAdData.adData instanceof InterstitialAd) {
                InterstitialAd ad = (InterstitialAd) mCacheAdData.adData;
                ad.show();
                AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.IMP, AdUtils.getRealScene(mCacheAdData.adScene));
                onShow(mCacheAdData);
            }
            mCacheAdData = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否拦截返回键
     */
    public boolean interceptBackPress() {
        return !isExit;
    }

    /**
     * 是否恢复显示
     *
     * @return boolean
     */
    public boolean resumeShow() {
        // Each flag is reset when read. With both set, the first call clears mAdClosed and returns
        // false, the second clears mIsActiveAdClicked and returns false, and only the third
        // returns true.
        if (mAdClosed) {
            mAdClosed = false;
            return false;
        }
        if (mIsActiveAdClicked) {
            mIsActiveAdClicked = false;
            return false;
        }
        return true;
    }

    /******************************************
     * IAdScene的实现
     ******************************************/

    /**
     * 获取广告
     *
     */
    @Override
    @Deprecated
    public void loadAd() {
        // Loads the SPLASH_START ad with this object as listener; onSuccessful then shows it at
        // once instead of caching it.
        mAdProvider = new AdMainProvider(mContext, AdConsts.AdScene.SPLASH_START);
        if (mAdProvider.filter()) {
            mAdProvider.setAdListener(this);
            mAdProvider.loadAd();
        }
        mIsRelease = false;
    }

    public static boolean filter() {
        return true;
    }

    @Override
    public void releaseAll() {
        // Cleans both the direct-load provider and the preload provider before dropping the
        // singleton.
        if (mAdProvider != null) {
            mAdProvider.clean();
       }
        if (mCacheProvider != null) {
            mCacheProvider.clean();
        }
        sMe = null;
    }

    /******************************************
     * AdLoadListener interface
     ******************************************/

    @Override
    public void onSuccessful(CommonAdData adData) {
        if (!mIsRelease) {
            if (adData != null && !adData.isNativeAd) {
                if (adData.adData instanceof InterstitialAd) {
                    // The ad is shown only while the splash activity is still alive. The activity
                    // is finished and its reference dropped before showing; otherwise the result
                    // is discarded.
                    if (mSplashActivityRef != null && mSplashActivityRef.get() != null) {
                        mSplashActivityRef.get().finish();
                        mSplashActivityRef = null;
                    } else {
                        return;
                    }
                    InterstitialAd ad = (InterstitialAd) adData.adData;
                    ad.show();
                    AdLog.splashAdLog(mContext, AdConsts.AdLogOperation.IMP, AdUtils.getRealScene(adData.adScene));
                    onShow(adData);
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


    class AdViewBuilder implements IAdViewBuilder {
        private CommonAdData mAdData;

        public AdViewBuilder(CommonAdData adData) {
            mAdData = adData;
        }

        @Override
        public View buildAdView() {
            return null;
        }
    }
}
