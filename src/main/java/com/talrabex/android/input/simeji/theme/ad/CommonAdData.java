/*
 * Plain holder that an ad provider hands to its AdLoadListener when a load succeeds, describing
 * one loaded ad. The interstitial and native providers set only the native flag, type, scene and
 * the SDK ad object in adData. The text, image, action and rating fields stay at their defaults.
 */
package com.talrabex.android.input.simeji.theme.ad;

/**
 * ad data
 */

public class CommonAdData {

    /**
     * 是否为Native AD
     */
    public boolean isNativeAd;

    /**
     * AD Type
     */
    public AdConsts.AdType adType;

    /**
     * AD scene
     */
    public AdConsts.AdScene adScene;

    /**
     * 标题
     */
    public String title;

    /**
     * 副标题
     */
    public String subTitle;

    /**
     * 描述信息
     */
    public String description;

    /**
     * AD图标
     */
    public Object icon;

    /**
     * AD图
     */
    public Object image;

    /**
     * 按钮文本
     */
    public String actionText;

    /**
     * 评分信息
     */
    public float rating;

    /**
     * 广告数据
     */
    public Object adData;

    /**
     * Free extra value for the caller; toString prints "null" when it is unset.
     */
    public Object tag;

    /**
     * Defaults keep adType and adScene non-null (NONE), so toString can call name() on them.
     * isNativeAd starts true, so the interstitial provider sets it to false.
     */
    public CommonAdData() {
        isNativeAd = true;
        adType = AdConsts.AdType.NONE;
        adScene = AdConsts.AdScene.NONE;
        title = null;
        subTitle = null;
        description = null;
        icon = null;
        image = null;
        actionText = null;
        rating = 0.0f;
        adData = null;
        tag = null;
    }

    /**
     * The image argument is a String stored in the Object field. A null adType or adScene passed
     * here makes toString throw later.
     */
    public CommonAdData(
                        boolean isNativeAd,
                        AdConsts.AdType adType,
                        AdConsts.AdScene adScene,
                        String title,
                        String subTitle,
                        String description,
                        Object icon,
                        String image,
                        String actionText,
                        float rating,
                        Object adData,
                        Object tag) {
        this.isNativeAd = isNativeAd;
        this.adType = adType;
        this.adScene = adScene;
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.icon = icon;
        this.image = image;
        this.actionText = actionText;
        this.rating = rating;
        this.adData = adData;
        this.tag = tag;
    }

    @Override
    public String toString() {
        // adType.name() and adScene.name() throw NullPointerException on null values, while every
        // other field prints as "null", through concatenation or the explicit checks.
        return "is native : " + isNativeAd + " / " +
                "ad type : " + adType.name() + " / " +
                "ad scene : " + adScene.name() +  " / " +
                "title : " + title + " / " +
                "subtitle : " + subTitle + " / " +
                "description : " + description + " / " +
                "icon : " + icon + " / " +
                "image : " + image + " / " +
                "action text : " + actionText + " / " +
                "rating : " + rating + " / " +
                "ad data : " + (null == adData ? "null" : adData.toString()) + " / " +
                "tag : " + (null == tag ? "null" : tag.toString());
    }
}
