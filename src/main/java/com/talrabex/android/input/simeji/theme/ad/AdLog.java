/*
 * Turns an ad scene and a lifecycle step into a numeric statistics event id and reports it.
 * splashAdLog picks the id with a nested switch, scene first and then operation. It forwards the
 * id to StatisticUtil.onEvent only when the id is positive. The ad providers call it when a load
 * is requested, filled, clicked or fails.
 */
package com.talrabex.android.input.simeji.theme.ad;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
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
        // A null context returns before anything is counted; the context is checked but not used
        // further.
        if (null == context) {
            return;
        }
        // Stays -1 when no case matches (for example scene NONE), which the final check treats as
        // nothing to report.
        int eventId = -1;
        // Switching on a null scene throws NullPointerException, and so does a null operation
        // inside a matched scene, so callers must pass non-null values.
        switch (adScene) {
            case SPLASH_START:
                switch (adOperation) {
                    case REQ:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_SPLASH_FB_REQ;
                        break;
                    case FILL:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_SPLASH_FB_FILL;
                        break;
                    case IMP:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_SPLASH_FB_IMP;
                        break;
                    case CLICK:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_SPLASH_FB_CLICK;
                        break;
                    case ERROR:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_SPLASH_FB_ERROR;
                        break;
                }
                break;
            // Resume and exit share one id each for REQ, FILL and ERROR; only IMP and CLICK have
            // scene-specific ids. So (SPLASH_RESUME, REQ) and (SPLASH_EXIT, REQ) are counted as
            // the same event.
            case SPLASH_RESUME:
                switch (adOperation) {
                    case REQ:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_EXIT_FB_REQ;
                        break;
                    case FILL:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_EXIT_FB_FILL;
                        break;
                    case IMP:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_FB_IMP;
                        break;
                    case CLICK:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_FB_CLICK;
                        break;
                    case ERROR:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_EXIT_FB_ERROR;
                        break;
                }
                break;
            case SPLASH_EXIT:
                switch (adOperation) {
                    case REQ:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_EXIT_FB_REQ;
                        break;
                    case FILL:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_EXIT_FB_FILL;
                        break;
                    case IMP:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_EXIT_FB_IMP;
                        break;
                    case CLICK:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_EXIT_FB_CLICK;
                        break;
                    case ERROR:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_RESUME_EXIT_FB_ERROR;
                        break;
                }
                break;
            // AdMainProvider creates its native provider with CLICK_ACTIVE, so native ad events
            // land in these five ids.
            case CLICK_ACTIVE:
                switch (adOperation) {
                    case REQ:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_CLICK_FB_REQ;
                        break;
                    case FILL:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_CLICK_FB_FILL;
                        break;
                    case IMP:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_CLICK_FB_IMP;
                        break;
                    case CLICK:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_CLICK_FB_CLICK;
                        break;
                    case ERROR:
                        eventId = StatisticConstant.AdConstant.INDEX_AD_SPLASH_CLICK_FB_ERROR;
                        break;
                }
                break;
        }
        // Only ids above zero are sent to statistics; the unmatched -1 takes the else branch and
        // is only logged.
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
