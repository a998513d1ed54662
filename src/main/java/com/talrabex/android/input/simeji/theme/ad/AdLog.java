package com.talrabex.android.input.simeji.theme.ad;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class AdLog {

    public static final String TAG = AdLog.class.getSimpleName();

    /**
     * AD统计项
     *
     * @param context      -- context
     * @param adOperation  -- 事件代号 req -- 请求 fill -- 填充 imp --- 展示 click --- 点击 error -- 报错
     * @param adScene      -- 广告场景
     */
    public static void splashAdLog(Context context, AdConsts.AdLogOperation adOperation, AdConsts.AdScene adScene) {
        if (null == context) {
            return;
        }
        int eventId = -1;
        switch (adScene) {
            case SPLASH_START:
                switch (adOperation) {
                    case REQ:
                        eventId = 300107;
                        break;
                    case FILL:
                        eventId = 300108;
                        break;
                    case IMP:
                        eventId = 300109;
                        break;
                    case CLICK:
                        eventId = 300110;
                        break;
                    case ERROR:
                        eventId = 300111;
                        break;
                }
                break;
            case SPLASH_RESUME:
                switch (adOperation) {
                    case REQ:
                        eventId = 300112;
                        break;
                    case FILL:
                        eventId = 300113;
                        break;
                    case IMP:
                        eventId = 300115;
                        break;
                    case CLICK:
                        eventId = 300116;
                        break;
                    case ERROR:
                        eventId = 300114;
                        break;
                }
                break;
            case SPLASH_EXIT:
                switch (adOperation) {
                    case REQ:
                        eventId = 300112;
                        break;
                    case FILL:
                        eventId = 300113;
                        break;
                    case IMP:
                        eventId = 300117;
                        break;
                    case CLICK:
                        eventId = 300118;
                        break;
                    case ERROR:
                        eventId = 300114;
                        break;
                }
                break;
            case CLICK_ACTIVE:
                switch (adOperation) {
                    case REQ:
                        eventId = 300119;
                        break;
                    case FILL:
                        eventId = 300120;
                        break;
                    case IMP:
                        eventId = 300121;
                        break;
                    case CLICK:
                        eventId = 300122;
                        break;
                    case ERROR:
                        eventId = 300123;
                        break;
                }
                break;
        }
        if (0 < eventId) {
            StatisticUtil.onEvent(eventId);
            logI("统计项 -- " + eventId + " / " + adOperation.name() + " / " + adScene.name());
        } else {
            logI("统计项轮空");
        }
    }

    public static void logD(String content) {
    }

    public static void logE(String content) {
    }

    public static void logE(Exception content){
    }

    public static void logI(String content) {
    }
}
