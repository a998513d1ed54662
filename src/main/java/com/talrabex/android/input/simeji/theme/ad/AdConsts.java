package com.talrabex.android.input.simeji.theme.ad;

/**
 * Shared ad enums and constants. SPLASH_AD_WAITING_DURATION is in milliseconds: 4 * 1000 = 4
 * seconds.
 */
public class AdConsts {

    /**
     * AD类型
     */
    public enum AdType {
        FACEBOOK_INTERSTITIAL,
        FACEBOOK_NATIVE,
        NONE
    }

    /**
     * 广告场景
     */
    public enum AdScene {
        SPLASH_START,     // splash 首次启动
        SPLASH_RESUME,
        SPLASH_EXIT,
        CLICK_ACTIVE,
        /**
         * NONE maps to no statistic event in AdLog.splashAdLog.
         */
        NONE
    }

    /**
     * AD Log 枚举
     */
    public enum AdLogOperation {
        REQ,        // 请求
        FILL,       // 填充
        IMP,        // 展示
        CLICK,      // 点击
        ERROR       // 报错
    }

    /**
     * SPLASH AD 等待时长
     */
    public static final long SPLASH_AD_WAITING_DURATION = 4 * 1000;

    public static final String SPLASH_FB_ID = "YOUR_FB_PLACEMENT_ID";
}
