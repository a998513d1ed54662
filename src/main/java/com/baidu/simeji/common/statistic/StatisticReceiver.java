/*
 * Dispatches statistic broadcasts by action. The write actions store an event or a batch through
 * ActionStatistic and then try to upload both action and UU data. The send actions upload one
 * kind, the install-referrer action stores the referrer before a UU upload, and a connectivity
 * change retries pending uploads. StatisticManager.checkConfig() runs before any branch, and the
 * static synchronized entry point means calls into it never overlap.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 统计数据的接收器：
 * 1、接收写入事件/批量数据的通知，写入后做数据上发;
 * 2、接收发送Action统计、UU统计的通知，做数据上发;
 * 3、接收安装来源(referrer)的信息，保存后上发UU统计;
 * 4、接收网络变化的信息，做数据的补发。
 */
public class StatisticReceiver {
    public static final String TAG_STATISTIC = "GlobalExtStatistic";

    /**
     * Action names the switch below compares against; they must match a case label exactly, and an
     * action that matches none is ignored.
     */
    public static final String ACTION_WRITE_STATISTIC = "com.baidu.simeji.common.push.ACTION.WRITE_STATISTIC";
    public static final String ACTION_WRITE_BATCH_STATISTIC = "com.baidu.simeji.common.push.ACTION.WRITE_BATCH_STATISTIC";
    public static final String ACTION_SEND_ACTION_STATISTIC = "com.baidu.simeji.common.push.SEND_ACTION_STATISTIC";
    public static final String ACTION_SEND_UU_STATISTIC = "com.baidu.simeji.common.push.SEND_UU_STATISTIC";

    /**
     * 传递的数据用Intent的key
     */
    public static final String EXTRA_STATISTIC_ID = "statistic_id";
    /**
     * Defaults to false when absent and is passed unchanged to ActionStatistic.onEvent.
     */
    public static final String EXTRA_IGNORE_TIME = "ignore_time";
    /**
     * Shared key whose meaning depends on the action: the event extra for a single write, the
     * batch payload for a batch write, and the UU extra for a UU send.
     */
    public static final String EXTRA_STATISTIC_EXTRA = "statistic_extra";

    public static synchronized void onReceive(Context context, Intent intent) {
        StatisticManager.checkConfig();
        String action = intent.getAction();
        // The action must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (action) {
            case ACTION_WRITE_STATISTIC:
                int eventId = intent.getIntExtra(EXTRA_STATISTIC_ID, -1);
                String eventExtra = intent.getStringExtra(EXTRA_STATISTIC_EXTRA);
                boolean ignoreTime = intent.getBooleanExtra(EXTRA_IGNORE_TIME, false);
                // A missing id reads as -1, so only positive ids are written; otherwise nothing is
                // written or sent.
                if(eventId > 0) {
                    ActionStatistic.onEvent(context, eventId, eventExtra, ignoreTime); //写入事件；
                    ActionStatistic.send(context, false); //主动发送检测
                    UUStatistic.send(context);
                }
                break;
            case ACTION_WRITE_BATCH_STATISTIC:
                String batchData = intent.getStringExtra(EXTRA_STATISTIC_EXTRA);
                ActionStatistic.appendBatchData(context, batchData);
                ActionStatistic.send(context, false);
                UUStatistic.send(context);
                break;
            case ACTION_SEND_ACTION_STATISTIC: // 发送Action统计
                // The explicit send action passes true, while the write and connectivity paths
                // pass false.
                ActionStatistic.send(context, true);
                break;
            case ACTION_SEND_UU_STATISTIC: // 发送UU统计
                String lastUuExtra = intent.getStringExtra(EXTRA_STATISTIC_EXTRA);
                // Saved before sending so that a failed upload leaves it stored for later retries
                // through UUStatistic.send(context); a successful upload clears it.
                StatisticManager.saveLastUuExtra(context, lastUuExtra);
                UUStatistic.send(context, lastUuExtra);
                break;
            case "com.android.vending.INSTALL_REFERRER":
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String strReferrer = intent.getStringExtra("referrer");
                // A missing or empty referrer is stored as "organic".
                if (TextUtils.isEmpty(strReferrer)) {
                    strReferrer = "organic";
                }
                StatisticManager.saveReferrer(context, strReferrer);
                UUStatistic.send(context);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                //检测网络：如果有数据则发送
                ActionStatistic.send(context, false);
                UUStatistic.send(context);
                break;
        }
    }
}
