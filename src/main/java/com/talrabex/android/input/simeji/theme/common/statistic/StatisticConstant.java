/*
 * Numeric ids for usage-statistic events, grouped into three blocks 100000 apart. Increase-counted
 * app and activation events start at 100001, repeat events at 200001, and ad events at 300107.
 * StatisticUtil.onEvent forwards only ids of at least IncreaseConstant.START_INDEX_INC, so every
 * id here passes that check while any id below 100000 is dropped. Each id is computed from its
 * block's start index, so moving a start index renumbers its whole block and every later block
 * chained from it.
 */
package com.talrabex.android.input.simeji.theme.common.statistic;

/**
 * Serves only as a namespace for the nested groups. The ids are static final int compile-time
 * constants, so Java inlines them into callers, and changing a value requires recompiling those
 * callers.
 */
public class StatisticConstant {

    /**
     * 增量统计的起始索引
     */
    public static class IncreaseConstant {

        /**
         * Base of the first block and the lowest id StatisticUtil accepts. Events add 1 to 14,
         * giving 100001 for app launch through 100014 for the dialog download click.
         */
        public static final int START_INDEX_INC = 100000;

        /**
         *  应用打开
         */
        public static final int EVENT_APP_LAUNCH = START_INDEX_INC + 1;

        /**
         *  点击下载Simeji输入法
         */
        public static final int EVENT_ACTIVATE_CLICK_TO_INSTALL = START_INDEX_INC + 2;

        /**
         *  点击Apply
         */
        public static final int EVENT_ACTIVATE_CLICK_TO_APPLY = START_INDEX_INC + 3;

        /**
         *  安装Simeji键盘并点击Apply
         */
        public static final int EVENT_INSTALL_SIMEJI_KEYBOARD = START_INDEX_INC + 4;

        /**
         *  没有安装Simeji键盘
         */
        public static final int EVENT_NO_INSTALL_SIMEJI_KEYBOARD = START_INDEX_INC + 5;

        /**
         *  点击激活按钮（某个地方点击了激活）
         */
        public static final int EVENT_ON_ACTIVATE_CLICKED = START_INDEX_INC + 6;

        /**
         *  点击激活按钮（点击了启动键盘）
         */
        public static final int EVENT_ACTIVATE_CLICK_LAUNCH_KEYBOARD = START_INDEX_INC + 7;

        /**
         *  点击激活按钮（点击了去设置键盘）
         */
        public static final int EVENT_ACTIVATE_CLICK_TO_SET_DEFAULT = START_INDEX_INC + 8;

        /**
         *  点击激活按钮（点击了去更新键盘）
         */
        public static final int EVENT_ACTIVATE_CLICK_TO_UPDATE = START_INDEX_INC + 9;

        /**
         *  点击激活按钮（点击了设置键盘）
         */
        public static final int EVENT_ACTIVATE_CLICK_SET_DEFAULT = START_INDEX_INC + 10;

        /**
         *  （旧版）点击激活按钮（点击了更新键盘）
         */
        public static final int EVENT_ACTIVATE_CLICK_UPDATE = START_INDEX_INC + 11;

        /**
         * 表情分享按键点击
         */
        public static final int EVENT_STICKER_SHARE_CLICK = START_INDEX_INC + 12;

        /**
         * 弹出跳转GP提示框
         */
        public static final int EVENT_GPDIALOG_SHOW = START_INDEX_INC + 13;

        /**
         * 弹出跳转GP提示框后点击“立即”按钮进行下载
         */
        public static final int EVENT_GPDIALOG_DOWNLOAD = START_INDEX_INC + 14;
    }

    /**
     * 不增量的统计项
     */
    public static class RepeatConstant {
        /**
         * Chained from the first block's base: 100000 + 100000 = 200000. Repeat events therefore
         * run from 200001 to 200009 and stay clear of the first block as long as it holds fewer
         * than 100000 ids.
         */
        public static final int START_INDEX_REPEAT = IncreaseConstant.START_INDEX_INC + 100000;
        /**
         *  画廊点击动画列表项
         */
        public static final int EVENT_GALLERY_LIST_ITEM_CLICK = START_INDEX_REPEAT + 1;

        /**
         *  画廊点击设为默认键盘
         */
        public static final int EVENT_SET_DEFAULT_KEYBOARD = START_INDEX_REPEAT + 2;

        /**
         *  画廊点击下载其他键盘
         */
        public static final int EVENT_DOWNLOAD_OTHER_EXT_APK = START_INDEX_REPEAT + 3;

        /**
         *  画廊点击启动其他键盘
         */
        public static final int EVENT_LAUNCH_OTHER_EXT_APK = START_INDEX_REPEAT + 4;

        /**
         *  当前apk GP 下载的来源
         */
        public static final int EVENT_APK_GP_DOWNLOAD_SOURCE = START_INDEX_REPEAT + 5;

        /**
         *  点击分享
         */
        public static final int EVENT_CLICK_SHARE_BTN = START_INDEX_REPEAT + 6;

        /**
         *  点击分享，相应的应用可用
         */
        public static final int EVENT_SHARE_AVAILABLE = START_INDEX_REPEAT + 7;

        /**
         *  点击分享，相应的应用不可用
         */
        public static final int EVENT_SHARE_UNAVAILABLE = START_INDEX_REPEAT + 8;

        /**
         * 分享表情对话框的分享操作
         */
        public static final int EVENT_STICKER_SHARE_DIALOG_SHARE = START_INDEX_REPEAT + 9;
    }

    /**
     * Request, fill, impression, click and error ids for the splash, resume, exit and click ad
     * placements.
     */
    public static class AdConstant{
        /**
         * Chained again: 200000 + 100000 = 300000. The ad ids use offsets 107 to 123, for example
         * 300107 for the splash request and 300123 for the click-ad error.
         */
        public static final int START_INDEX_AD = RepeatConstant.START_INDEX_REPEAT + 100000;

        /**
         * i 启动页请求
         */
        public static final int INDEX_AD_SPLASH_SPLASH_FB_REQ = START_INDEX_AD + 107;
        /**
         * i 启动页填充
         */
        public static final int INDEX_AD_SPLASH_SPLASH_FB_FILL = START_INDEX_AD + 108;
        /**
         * i 启动页展示
         */
        public static final int INDEX_AD_SPLASH_SPLASH_FB_IMP = START_INDEX_AD + 109;
        /**
         * i 启动页点击
         */
        public static final int INDEX_AD_SPLASH_SPLASH_FB_CLICK = START_INDEX_AD + 110;
        /**
         * i 启动页请求错误
         */
        public static final int INDEX_AD_SPLASH_SPLASH_FB_ERROR = START_INDEX_AD + 111;

        /**
         * i 启动页前台切后台返回请求
         */
        public static final int INDEX_AD_SPLASH_RESUME_EXIT_FB_REQ = START_INDEX_AD + 112;
        /**
         * i 启动页前台切后台返回填充
         */
        public static final int INDEX_AD_SPLASH_RESUME_EXIT_FB_FILL = START_INDEX_AD + 113;
        /**
         * i 启动页前台切后台返回请求错误
         */
        public static final int INDEX_AD_SPLASH_RESUME_EXIT_FB_ERROR = START_INDEX_AD + 114;

        /**
         * i 启动页前台切后台重新打开应用
         */
        public static final int INDEX_AD_SPLASH_RESUME_FB_IMP = START_INDEX_AD + 115;
        /**
         * i 启动页前台切后台重新打开应用
         */
        public static final int INDEX_AD_SPLASH_RESUME_FB_CLICK = START_INDEX_AD + 116;

        /**
         * i 退出页展示
         */
        public static final int INDEX_AD_SPLASH_EXIT_FB_IMP = START_INDEX_AD + 117;
        /**
         * i 退出页点击
         */
        public static final int INDEX_AD_SPLASH_EXIT_FB_CLICK = START_INDEX_AD + 118;

        /**
         * i 点击广告请求
         */
        public static final int INDEX_AD_SPLASH_CLICK_FB_REQ = START_INDEX_AD + 119;
        /**
         * i 点击广告填充
         */
        public static final int INDEX_AD_SPLASH_CLICK_FB_FILL = START_INDEX_AD + 120;
        /**
         * i 点击广告展示
         */
        public static final int INDEX_AD_SPLASH_CLICK_FB_IMP = START_INDEX_AD + 121;
        /**
         * i 点击广告点击
         */
        public static final int INDEX_AD_SPLASH_CLICK_FB_CLICK = START_INDEX_AD + 122;
        /**
         * i 点击广告请求错误
         */
        public static final int INDEX_AD_SPLASH_CLICK_FB_ERROR = START_INDEX_AD + 123;
    }
}
