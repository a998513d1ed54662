/*
 * Sets up process-wide services when the application starts, then schedules a recurring broadcast.
 * onCreate first publishes the instance statically. It then initializes the networking layer, then
 * the Fresco image pipeline, which is built on that layer's OkHttp client, and then the statistics
 * manager. Last, it re-registers a repeating wakeup alarm that targets the scheduler receiver's
 * action.
 */
package com.talrabex.android.input.simeji.theme;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.template.SchedulerBroadcastReceiver;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.statistic.StatisticConfig;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.FileUtils;
import com.baidu.simeji.common.util.WorkerThreadPool;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class App extends Application {

    /**
     * Set at the very start of onCreate, so code running after application start can reach the
     * Application context; it is null before that.
     */
    public static App instance;

    public void onCreate() {
        super.onCreate();
        instance = this;
        initNetwork();
        initFresco();
        initStatistic();

        Intent intent = new Intent(SchedulerBroadcastReceiver.ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling first removes an alarm left by an earlier process start, so alarms do not
        // pile up; the PendingIntent matches because the action and request code 0 are the same.
        alarmManager.cancel(pendingIntent);
        // The first alarm fires at once (now, on the elapsed-realtime clock, waking the device),
        // then every 1000*60*60*2 = 7,200,000 ms, which is two hours.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 1000 * 60 * 60 * 2, pendingIntent);
    }

    /**
     * init networkutils
     */
    private void initNetwork() {
        NetworkUtils.InitInfo info = new NetworkUtils.InitInfo();
        info.context = this;
        info.debug = false;
        info.userId = Utils.getUserId(this);
        info.trafficDir = ExternalStrageUtil.TRAFFIC_DIR;
        info.appVersion = 5;
        NetworkUtils.init(info);
    }

    /**
     * init fresco
     */
    private void initFresco() {
        // Must run after initNetwork, because the pipeline reuses the client that NetworkUtils
        // hands out. The disk cache is capped at 10 MB at normal, low and very low free space
        // alike, so it never shrinks as storage fills.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                // 传入okHttpClient 也是要自己设置
                .newBuilder(this, NetworkUtils.getOkHttpClient())
                // 启用下采样
                .setDownsampleEnabled(true)
                // 配置硬盘缓存
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        // 硬盘缓存位置
                        .setBaseDirectoryPath(FileUtils.buildMainCachePath(this))
                                // 最大缓存为10M
                        .setMaxCacheSize(10 * ByteConstants.MB)
                                // 硬盘空间低时的缓存大小
                        .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                                // 很低的硬盘空间时的缓存大小
                        .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                        .build())
                .build();

        Fresco.initialize(this, config);
    }

    public void initStatistic() {
        StatisticConfig.Builder builder = new StatisticConfig.Builder();
        // Uses the same user id that was given to the network layer, and dispatches events on the
        // shared worker pool.
        StatisticConfig config = builder.setUuid(Utils.getUserId(this))
                .setVersion("v1.0")
                .setPackageName("com.talrabex.android.input.simeji.global.sticker.ugh.top")
                .setExecutor(WorkerThreadPool.getInstance())
                .setDebug(false)
                .setUuUrl("")
                .setActionUrl(StatisticUtil.ACTION_SERVER)
                .setProduct(Constants.PRODUCT)
                .build();
        StatisticManager.init(config);
    }
}
