/*
 * Holds the process-wide statistics config and reads and writes a few values in the private
 * "DasPreferences" file: the last successful upload time, a referrer and an extra string.
 * ActionStatistic reads CONFIG directly and uses the upload time to decide when to force a send.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class StatisticManager {
    public static StatisticConfig CONFIG;
    /**
     * 保存上次上传的时间, 用于需要的时候强制上传<br>
     * 初始值为0, 在文件上传成功后写入当前时间
     */
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";

    private static final String KEY_REFERRER = "Referrer";
    private static final String KEY_UU_EXTRA = "uu_extra";
    private static final String DEFAULT_REFERRER = "organic";
    private static final String SP_NAME = "DasPreferences";
    private static boolean INITIALIZED = false;

    /**
     * Only the first call takes effect; later calls are ignored even when they pass a different
     * config.
     */
    public static void init(StatisticConfig config) {
        if (!INITIALIZED) {
            synchronized (StatisticManager.class) {
                if (!INITIALIZED) {
                    INITIALIZED = true;
                    CONFIG = config;
                }
            }
        }
    }

    /**
     * Throws a RuntimeException with no message when init has not run or was given null.
     */
    public static void checkConfig() {
        if (CONFIG == null) {
            throw new RuntimeException();
        }
    }

    public static long getLastUploadTime(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet, which makes the next unforced send force an
        // upload.
        return sp.getLong(KEY_LAST_UPLOAD_TIME, 0);
    }

    public static void saveLastUploadTime(@NonNull Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory value is visible to a
        // following get immediately.
        sp.edit().putLong(KEY_LAST_UPLOAD_TIME, time).apply();
    }

    public static String getReferrer(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Falls back to "organic" when no referrer has been saved.
        return sp.getString(KEY_REFERRER, DEFAULT_REFERRER);
    }

    public static void saveReferrer(@NonNull Context context, String referrer) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_REFERRER, referrer).apply();
    }

    public static String getLastUuExtra(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Falls back to an empty string when nothing has been saved.
        return sp.getString(KEY_UU_EXTRA, "");
    }

    public static void saveLastUuExtra(@NonNull Context context, String referrer) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_UU_EXTRA, referrer).apply();
    }
}
