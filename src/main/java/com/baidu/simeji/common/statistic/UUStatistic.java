/*
 * Builds and uploads a device report (the UU record) whose optional extra is persisted through
 * StatisticManager until an upload succeeds. send(context) re-sends the saved extra only when one
 * exists, while send(context, extra) hands the work to the configured executor. sendAsync fills a
 * JSON object with time, referrer, config identity fields, OS, device and screen data, encrypts it
 * with EncryptUtils.encryptAes and posts it gzipped to config.uuUrl. Success clears the saved
 * extra, so later parameterless sends do nothing until a new extra is stored.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.util.EncryptUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UUStatistic {
    /**
     * JSON field names of the uploaded record; putOpt skips any field whose value is null.
     */
    private static final String KEY_REFERRER = "Referrer";
    private static final String KEY_GUID = "GUID";
    private static final String KEY_PRODUCTION = "ProName";
    private static final String KEY_PACKET = "Packet";
    private static final String KEY_VERSION = "Ver";
    private static final String KEY_CHANNEL = "Cha";
    private static final String KEY_OS_VERSION = "OsVersion";
    private static final String KEY_SDK_VERSION = "SDKVersion";
    private static final String KEY_BRAND = "Brand";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_TIME = "Tm";
    private static final String KEY_SCREEN = "Screen";
    private static final String KEY_EXTRA = "Extra";

    //UU上发的入口，从本地保存的extra获取
    public static void send(Context context) {
        String extra = StatisticManager.getLastUuExtra(context);
        // An empty or missing saved extra means nothing is pending, because it is cleared after
        // each successful upload.
        if (!TextUtils.isEmpty(extra)) {
            send(context, extra);
        }
    }

    //UU上发的入口，直接使用传入的extra
    public static void send(final Context context, final String extra) {
        // Runs on the caller's thread so CONFIG is set before the task reads it on the executor.
        StatisticManager.checkConfig();
        final StatisticConfig config = StatisticManager.CONFIG;
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                sendAsync(context, extra);
            }
        });
    }

    private static void sendAsync(Context context, String extra) {
        final StatisticConfig config = StatisticManager.CONFIG;
        JSONObject jObject = new JSONObject();
        try {
            // A new formatter is made on each call, so none is shared between executor threads;
            // the pattern gives underscore-separated fields in Asia/Shanghai time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            final String time = formatter.format(new Date());
            //日期
            jObject.putOpt(KEY_TIME, time);
            jObject.putOpt(KEY_REFERRER, StatisticManager.getReferrer(context));
            jObject.putOpt(KEY_GUID, config.uuid);
            jObject.putOpt(KEY_PRODUCTION, config.product);
            jObject.putOpt(KEY_PACKET, config.packageName);
            jObject.putOpt(KEY_VERSION, config.version);
            jObject.putOpt(KEY_CHANNEL, config.channel);
            //系统版本
            jObject.putOpt(KEY_OS_VERSION, Build.VERSION.RELEASE);
            jObject.putOpt(KEY_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            //手机品牌
            jObject.putOpt(KEY_BRAND, Build.BRAND);
            //手机型号
            jObject.putOpt(KEY_MODEL, Build.MODEL);
            jObject.putOpt(KEY_LOCALE, Locale.getDefault().toString());
            //屏幕
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Height comes first: a 1080 by 1920 portrait screen reports "1920*1080".
            jObject.putOpt(KEY_SCREEN, dm.heightPixels + "*" + dm.widthPixels);
            if (!TextUtils.isEmpty(extra)) {
                jObject.putOpt(KEY_EXTRA, extra);
            }

        } catch (JSONException e) {
            // On a JSON error, the fields added so far are still encrypted and posted below.
            e.printStackTrace();
        }
        byte[] buffData = EncryptUtils.encryptAes(jObject.toString());
        // Null when no key is available or encryption fails; then nothing is posted and the saved
        // extra stays for a later retry.
        if (buffData != null) {
            if (NetworkUtils.postGzip(config.uuUrl, buffData)) {
                if (config.debug) {
                    Log.d(StatisticReceiver.TAG_STATISTIC, "upload uu success.");
                }
                //上传成功则清空数据
                StatisticManager.saveLastUuExtra(context, "");
            } else {
                if (config.debug) {
                    Log.d(StatisticReceiver.TAG_STATISTIC, "upload uu failed.");
                }
            }
        }
    }
}
