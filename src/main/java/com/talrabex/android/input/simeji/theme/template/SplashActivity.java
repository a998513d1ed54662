/*
 * Shows the splash screen and then opens MainActivity after a fixed delay. onCreate sets the texts
 * and may preload a splash ad. onStart starts background preloads and posts two jobs on the shared
 * main-thread handler: one that steps the progress bar and one that calls finishAndStart when the
 * delay ends. The static isRunning flag links these parts, so only the first finishAndStart
 * navigates and any later job does nothing. onStop clears every pending job, and the next onStart
 * posts them again.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.UrlConstant;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.ShortenUrlExecutor;
import com.talrabex.android.input.simeji.theme.common.data.provider.GalleryOnlineProvider;
import com.talrabex.android.input.simeji.theme.common.data.provider.GallerySupportVersionProvider;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds used when R.string.fb_pid is empty; AD_SPLASH_TIME is used when an id
     * is set, which leaves time for the ad.
     */
    public static final long DEFAULT_SPLASH_TIME = 1500;
    public static final long AD_SPLASH_TIME = 4000;

    private ProgressBar mProgressBar;
    private long mProgressUpdateTime;
    /**
     * Static and shared by every instance and runnable. onCreate sets it, and the first
     * finishAndStart clears it, which also stops the progress chain.
     */
    private static boolean isRunning = true;

    /**
     * Static main-thread handler that the posted runnables use. They reach the activity only
     * through weak references, so a pending delay does not keep a dead activity reachable.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        isRunning = true;
        initAd();

        TextView textDesc = (TextView) findViewById(R.id.desc_text);
        TextView textBottomDesc = (TextView) findViewById(R.id.bottom_text);
        // The description depends on both input type and package type. Any other package type
        // throws, so adding a type needs a case in both switches.
        if (Constants.INPUT_TYPE_JA) {
            switch (Constants.CUR_PACKAGE_TYPE) {
                case Constants.PACKAGE_TYPE_THEME:
                    textDesc.setText(getResources().getString(R.string.splash_desc_text_ja));
                    break;
                case Constants.PACKAGE_TYPE_STICKER:
                    textDesc.setText(getResources().getString(R.string.splash_desc_text_ja_sticker));
                    break;
                case Constants.PACKAGE_TYPE_EMOJI:
                    textDesc.setText(getResources().getString(R.string.splash_desc_text_ja_emoji));
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            textBottomDesc.setText(R.string.splash_bottom_text_ja);
        } else {
            switch (Constants.CUR_PACKAGE_TYPE) {
                case Constants.PACKAGE_TYPE_THEME:
                    textDesc.setText(getResources().getString(R.string.splash_desc_text));
                    break;
                case Constants.PACKAGE_TYPE_STICKER:
                    textDesc.setText(getResources().getString(R.string.splash_desc_text_sticker));
                    break;
                case Constants.PACKAGE_TYPE_EMOJI:
                    textDesc.setText(getResources().getString(R.string.splash_desc_text_emoji));
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            textBottomDesc.setText(R.string.splash_bottom_text);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setMax(100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gallery preload runs on each onStart, so it runs again when the activity comes back
        // from being stopped.
        GalleryOnlineProvider.preload(getApplicationContext(), UrlConstant.GALLERY_ONLINE_SERVER);
        if (!Constants.INPUT_TYPE_JA) {
            GallerySupportVersionProvider.checkSupportVersion(getApplicationContext());
        }
        long time;
        final String fbPid = getResources().getString(R.string.fb_pid);
        // A non-empty ad id gives 4000 ms, and an empty or missing one gives 1500 ms.
        if (TextUtils.isEmpty(fbPid)) {
            time = DEFAULT_SPLASH_TIME;
        } else {
            time = AD_SPLASH_TIME;
        }
        sHandler.postDelayed(new PreloadRunnable(this), time);
        // The bar starts at 20, and each tick after time/5 adds 20. For 1500 ms a tick comes every
        // 300 ms, giving 40, 60, 80 and 100 by 1200 ms. The tick at 1500 ms sees the maximum and
        // stops, as the finish job runs.
        mProgressBar.setProgress(20);
        mProgressUpdateTime = time / 5;
        sHandler.postDelayed(new UpdateProgressRunnable(this), mProgressUpdateTime);

        ImageView splashImg = (ImageView) findViewById(R.id.splash_animation);
        Drawable background = splashImg.getBackground();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable splashAnim = (AnimationDrawable) background;
            splashAnim.start();
        }

        // The shortened share link is made in the background only while none is stored yet.
        if (!ShortenUrlExecutor.isShortenUrlExists(getApplicationContext())) {
            WorkerThreadPool.getInstance().execute(
                    new ShortenUrlExecutor(ShortenUrlExecutor.getShareLongUrl(getApplicationContext())), true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.enableBatchMode();
        StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_APP_LAUNCH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.disableBatchSendMode();
        StatisticUtil.sendRealLog(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every callback on the shared handler, both the finish job and the progress
        // ticks. A splash that is stopped early therefore does not navigate until onStart posts
        // the jobs again.
        sHandler.removeCallbacksAndMessages(null);
    }

    private void initAd() {
        SplashScene splashAd = SplashScene.getInstance(getApplicationContext());
        // When filter() returns false, no ad is prepared and the splash relies on its timer alone.
        if (!SplashScene.filter()) {
            return;
        }
        SplashScene.isExit = false;
        splashAd.setActivity(this);
        splashAd.preloadAd(AdConsts.AdScene.SPLASH_START);
    }

    public static void finishAndStart(WeakReference<SplashActivity> activityRef) {
        SplashActivity activity = activityRef.get();
        // The activity may already be collected, or another call may have finished first. In
        // either case nothing happens.
        if (activity == null || !isRunning) {
            return;
        }
        MainActivity.start(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
        // Detaches this activity from the ad scene that initAd attached it to.
        SplashScene.getInstance(activity).removeActivity();
        isRunning = false;
    }

    public static class UpdateProgressRunnable implements Runnable {
        private WeakReference<SplashActivity> mActivityRef;

        public UpdateProgressRunnable(SplashActivity context) {
            mActivityRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            SplashActivity activity = mActivityRef.get();
            // The activity or its bar may be gone by the time the delayed tick runs.
            if (activity == null || activity.mProgressBar == null) {
                return;
            }
            int progress = activity.mProgressBar.getProgress();
            if (!isRunning || progress >= activity.mProgressBar.getMax()) {
                return;
            }
            progress += 20;
            // Clamped to 100, and the next tick is reposted with the same interval until the bar
            // is full or the splash ends.
            activity.mProgressBar.setProgress(progress > 100 ? 100 : progress);
            sHandler.postDelayed(new UpdateProgressRunnable(activity), activity.mProgressUpdateTime);
        }
    }

    public static class PreloadRunnable implements Runnable {
        private WeakReference<SplashActivity> mActivityRef;

        public PreloadRunnable(SplashActivity context) {
            mActivityRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            SplashActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            // Exits quietly when there is no application context; otherwise it goes on to the
            // shared finish path.
            Context context = activity.getApplicationContext();
            if (context == null) {
                return;
            }
            finishAndStart(mActivityRef);
        }
    }
}
