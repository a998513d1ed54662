/*
 * Chooses the server endpoints the app queries for stickers, emoji, gallery items and minimum
 * supported versions. The compile-time DEBUG flag selects the debug or release variant of every
 * switched endpoint. GALLERY_ONLINE_SERVER also picks the _JA or global gallery from
 * Constants.INPUT_TYPE_JA. SUPPORT_VERSION_URL is resolved once during class initialization from
 * the package type of App.instance, so Constants and App must be ready first. Most endpoints end
 * in '?', '&' or 'package=', so callers append their query text directly.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.App;

/**
 * 各种URL
 */

public class UrlConstant {

    /**
     * Because this is a compile-time constant, each ternary that uses it resolves at build time,
     * and changing it switches all those endpoints together.
     */
    public static final boolean DEBUG = false;

    private static final String STICKER_ONLINE_SERVER_RELEASE = "https://global.skins-api.example/smallapp/sticker/androidI18n/getApkStickerList?";

    private static final String STICKER_ONLINE_SERVER_DEBUG = "http://dev-build.skins-api.example:8003/smallapp/sticker/androidI18n/getApkStickerList?";

    public static final String STICKER_ONLINE_SERVER = DEBUG ? STICKER_ONLINE_SERVER_DEBUG
            : STICKER_ONLINE_SERVER_RELEASE;

    private static final String EMOJI_ONLINE_SERVER_RELEASE = "https://global.skins-api.example/smallapp/emoji/androidI18n/getApkEmojiList?app_version=2000";

    private static final String EMOJI_ONLINE_SERVER_DEBUG = "http://dev-build.skins-api.example:8003/smallapp/emoji/androidI18n/getApkEmojiList?app_version=2000";

    public static final String EMOJI_ONLINE_SERVER = DEBUG ? EMOJI_ONLINE_SERVER_DEBUG
            : EMOJI_ONLINE_SERVER_RELEASE;

    private static final String GALLERY_ONLINE_SERVER_RELEASE = "https://global.skins-api.example/simeji-skins/androidI18n/getApkRec?version=1&"; // Global

    private static final String GALLERY_ONLINE_SERVER_DEBUG = "http://dev-build.skins-api.example:8003/simeji-skins/androidI18n/getApkRec?version=1&"; // Global

    private static final String GALLERY_ONLINE_SERVER_RELEASE_JA = "https://ja.skins-api.example/simeji-skins/android/getApkRecTheme?"; // Ja

    private static final String GALLERY_ONLINE_SERVER_DEBUG_JA = "http://dev-build.skins-api.example:8000/simeji-skins/android/getApkRecTheme?"; // Ja

    public static final String GALLERY_ONLINE_SERVER_GLOBAL = DEBUG ? GALLERY_ONLINE_SERVER_DEBUG
            : GALLERY_ONLINE_SERVER_RELEASE;

    public static final String GALLERY_ONLINE_SERVER_JA = DEBUG ? GALLERY_ONLINE_SERVER_DEBUG_JA
            : GALLERY_ONLINE_SERVER_RELEASE_JA;

    /**
     * Unlike the DEBUG ternaries, this depends on the runtime value Constants.INPUT_TYPE_JA, so it
     * is computed during class initialization.
     */
    public static final String GALLERY_ONLINE_SERVER = Constants.INPUT_TYPE_JA ? GALLERY_ONLINE_SERVER_JA
            : GALLERY_ONLINE_SERVER_GLOBAL;

    private static final String SUPPORT_VERSION_URL_DEBUG_THEME = "http://dev-build.skins-api.example:8000/simeji-skins/androidI18n/getSkinByPkg?package=";

    private static final String SUPPORT_VERSION_URL_RELEASE_THEME = "https://global.skins-api.example/simeji-skins/androidI18n/getSkinByPkg?package=";

    public static final String SUPPORT_VERSION_URL_THEME = DEBUG ? SUPPORT_VERSION_URL_DEBUG_THEME : SUPPORT_VERSION_URL_RELEASE_THEME;

    private static final String SUPPORT_VERSION_URL_DEBUG_STICKER = "http://dev-build.skins-api.example:8003/smallapp/sticker/androidI18n/getStickerByPkg?package=";

    private static final String SUPPORT_VERSION_URL_RELEASE_STICKER = "https://global.skins-api.example/smallapp/sticker/androidI18n/getStickerByPkg?package=";

    public static final String SUPPORT_VERSION_URL_STICKER = DEBUG ? SUPPORT_VERSION_URL_DEBUG_STICKER : SUPPORT_VERSION_URL_RELEASE_STICKER;

    private static final String SUPPORT_VERSION_URL_DEBUG_EMOJI = "http://dev-build.skins-api.example:8003/smallapp/emoji/androidI18n/getEmojiByPkg?package=";

    private static final String SUPPORT_VERSION_URL_RELEASE_EMOJI = "https://global.skins-api.example/smallapp/emoji/androidI18n/getEmojiByPkg?package=";

    public static final String SUPPORT_VERSION_URL_EMOJI = DEBUG ? SUPPORT_VERSION_URL_DEBUG_EMOJI : SUPPORT_VERSION_URL_RELEASE_EMOJI;

    /**
     * Resolved only once. A package type outside the three known codes makes
     * getMinSupportVersionUrl throw during class initialization, which the runtime reports as an
     * ExceptionInInitializerError for this class.
     */
    public static final String SUPPORT_VERSION_URL = getMinSupportVersionUrl(App.instance);

    /**
     * A fixed endpoint that DEBUG does not switch.
     */
    public static final String SHORTEN_URL_SERVER = "https://shorten.example/urlshortener/v1/url";

    /**
     * Maps the current package type to its support-version endpoint. For example,
     * PACKAGE_TYPE_STICKER (1) returns SUPPORT_VERSION_URL_STICKER, and any value other than 0, 1
     * or 2 throws IllegalArgumentException.
     */
    public static String getMinSupportVersionUrl(Context context) {
        switch (Utils.getCurPackageType(context)) {
            case Constants.PACKAGE_TYPE_THEME:
                return SUPPORT_VERSION_URL_THEME;
            case Constants.PACKAGE_TYPE_STICKER:
                return SUPPORT_VERSION_URL_STICKER;
            case Constants.PACKAGE_TYPE_EMOJI:
                return SUPPORT_VERSION_URL_EMOJI;
            default:
                throw new IllegalArgumentException();
        }
    }

}
