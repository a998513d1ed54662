/*
 * Records usage-statistic events and hands them to StatisticReceiver by calling its onReceive
 * directly with an Intent rather than broadcasting. While batch mode is on, onEvent buffers events
 * in a shared JSON array guarded by a reentrant lock; otherwise it writes each event at once. A
 * batch is flushed when the buffer reaches 100 entries, when the last enableBatchMode is matched
 * by disableBatchSendMode, or by sendRealLog, which can also trigger the upload of stored
 * statistics.
 */
package com.talrabex.android.input.simeji.theme.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.statistic.ActionStatistic;
import com.baidu.simeji.common.statistic.StatisticReceiver;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticUtil {

    public static final String TAG = "GlobalExtStatistic";

    private static JSONArray BATCH_ACTIONS;
    private static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Nesting counter: batch mode stays on while it is above zero. For example, two enables and
     * one disable leave it at 1, so events are still buffered.
     */
    private static final AtomicInteger BATCH_MODE_ENABLE_COUNT = new AtomicInteger();

    private static final int BATCH_MAX_COUNT = 100;

    private static final long DURATION_UPDATE_REAL_LOG = 30 * 60 * 1000L;
    private static final long DURATION_INSTALL_REAL_LOG = 2 * 60 * 60 * 1000L;

    private static final String ACTION_SERVER_RELEASE = "https://global.example/report/c/simejiEn/android/KaomojiMSG?ty=act&enc=4&bt=1";
    private static final String ACTION_SERVER_DEBUG = "http://dev.example:8080/report/c/simejiEn/android/KaomojiMSG?ty=act&enc=4&bt=1";

    public static final String ACTION_SERVER_GLOBAL = "https://global.example/report/c/simejiEn/android/KaomojiMSG?ty=act&enc=4&bt=1";
    public static final String ACTION_SERVER_JA = "https://stat.example/report/c/simeji/android/KaomojiMSG?ty=act&enc=4&bt=1";

    private static final String ACTION_SERVER_RELEASE_JA = "https://stat.example/report/c/simeji/android/KaomojiMSG?ty=act&enc=4&bt=1";
    private static final String ACTION_SERVER_DEBUG_JA = "http://build.example:8000/report/c/simeji/android/KaomojiMSG?ty=act&enc=4&bt=1";

    /**
     * Chosen once at class load from Constants.INPUT_TYPE_JA.
     */
    public static final String ACTION_SERVER =
            Constants.INPUT_TYPE_JA ? ACTION_SERVER_RELEASE_JA : ACTION_SERVER_RELEASE;

    /**
     * The priority is wrapped in a JSON object. Any exception from building or sending it is
     * logged and swallowed.
     */
    public static void uploadUU(Context context, int priority) {
        try {
            JSONObject json = new JSONObject();
            json.put("priority", priority);
            Intent intent = new Intent(StatisticReceiver.ACTION_SEND_UU_STATISTIC);
            intent.putExtra(StatisticReceiver.EXTRA_STATISTIC_EXTRA, json.toString());
            StatisticReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.w(TAG, "UploadUU Failed.");
        }
    }

    public static void onEvent(int id) {
        onEvent(id, null);
    }

    public static void onEvent(int id, int extra) {
        onEvent(id, String.valueOf(extra));
    }

    public static void onEvent(int id, String extra) {
        // Ids below 100000 are dropped without any record.
        if (id >= StatisticConstant.IncreaseConstant.START_INDEX_INC) {
            if (isBatchMode()) {
                storeEventInBatchMode(id, extra);
            } else {
                sendEventImmediately(id, extra);
            }
        }
    }

    private static void storeEventInBatchMode(int id, String extra) {
        // A null event from the builder is ignored.
        JSONObject event = ActionStatistic.buildStatistic(id, extra, onlyCount(id));
        if (event != null) {
            LOCK.lock();
            try {
                // A full buffer is flushed before the new event is added, so the 101st event goes
                // out with the next batch. The nested flush locks LOCK again, which the reentrant
                // lock allows for the same thread.
                if (BATCH_ACTIONS != null && BATCH_ACTIONS.length() >= BATCH_MAX_COUNT) {
                    sendBatchEventImmediately();
                }
                if (BATCH_ACTIONS == null) {
                    BATCH_ACTIONS = new JSONArray();
                }
                BATCH_ACTIONS.put(event);
            } finally {
                LOCK.unlock();
            }
        }
    }

    private static void sendBatchEventImmediately() {
        JSONArray events;
        LOCK.lock();
        try {
            // The buffer is swapped out under the lock and sent after release, so new events start
            // a fresh array. When called from storeEventInBatchMode, the outer lock is still held
            // during the send.
            events = BATCH_ACTIONS;
            BATCH_ACTIONS = null;
        } finally {
            LOCK.unlock();
        }
        if (events != null) {
            sendBatchEventImmediately(events);
        }
    }

    private static void sendBatchEventImmediately(@NonNull JSONArray events) {
        Intent intent = new Intent(StatisticReceiver.ACTION_WRITE_BATCH_STATISTIC);
        intent.putExtra(StatisticReceiver.EXTRA_STATISTIC_EXTRA, events.toString());
        StatisticReceiver.onReceive(App.instance, intent);
    }

    private static void sendEventImmediately(int id, String extra) {
        Intent intent = new Intent(StatisticReceiver.ACTION_WRITE_STATISTIC);
        intent.putExtra(StatisticReceiver.EXTRA_STATISTIC_ID, id);
        // A null or empty extra is left out of the intent.
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra(StatisticReceiver.EXTRA_STATISTIC_EXTRA, extra);
        }
        if (onlyCount(id)) {
            intent.putExtra(StatisticReceiver.EXTRA_IGNORE_TIME, true);
        }
        StatisticReceiver.onReceive(App.instance, intent);
    }

    private static boolean onlyCount(int id) {
        return false;
    }

    public static void reportStatistic(Context context) {
        Intent intent = new Intent(StatisticReceiver.ACTION_SEND_ACTION_STATISTIC);
        StatisticReceiver.onReceive(context, intent);
    }

    public static void enableBatchMode() {
        BATCH_MODE_ENABLE_COUNT.incrementAndGet();
    }

    public static void disableBatchSendMode() {
        int count = BATCH_MODE_ENABLE_COUNT.decrementAndGet();
        // Only the disable that brings the counter to exactly zero flushes. A disable without a
        // matching enable drives the counter negative, which turns batching off without a flush.
        if (count == 0) {
            sendBatchEventImmediately();
        }
    }

    private static boolean isBatchMode() {
        return BATCH_MODE_ENABLE_COUNT.get() > 0;
    }

    public static void sendRealLog(Context context, boolean force) {
        // The buffered batch is always flushed, but stored statistics are reported only when
        // forced or when on Wi-Fi.
        sendBatchEventImmediately();
        if (force || NetworkUtils.isWifi(context)) {
            reportStatistic(context);
        }
    }
}
