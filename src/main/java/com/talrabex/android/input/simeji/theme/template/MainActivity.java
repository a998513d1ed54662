/*
 * Runs the main screen: a collapsing header above a pager of tab pages, chosen by package type,
 * that loads more content as the user scrolls near the end. A header click leads the user through
 * installing or updating the keyboard, setting it as default, or applying this package. Applying
 * broadcasts a bundle built by getBundle, and the answer comes back through onReceiver, which
 * shows a toast or keeps the applying popup up. onStart registers the broadcast listener, the
 * layout listener and statistics batching, and offers to resume an interrupted download; onStop
 * undoes all of this and closes open popups. Splash ads are shown on resume, on back press and
 * after applying.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.components.ExtApkNestedScrollView;
import com.talrabex.android.input.simeji.theme.components.MainHeaderView;
import com.talrabex.android.input.simeji.theme.components.NestedViewPager;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;
import com.talrabex.android.input.simeji.theme.components.TabPageAdapter;
import com.talrabex.android.input.simeji.theme.widget.ViewPagerTabs;
import com.talrabex.android.input.simeji.theme.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements IBroadcastListener,
        OnClickMainHeaderViewListener, View.OnLayoutChangeListener, ResumeDownloadDialog.ResumeDownloadCallback, StartDownloadCallback {
    private MainHeaderView mHeaderView;
    private ViewPagerTabs mViewPagerTabs;
    private NestedViewPager mViewPager;
    /**
     * Display height in pixels, read in onCreate; used for the minimum pager height and as the
     * threshold in onLayoutChange.
     */
    private int mScreenHeight;
    /**
     * Set as a side effect of calculateMinViewPagerHeight and read by the scroll listener, both as
     * the visible window offset and for its 30% lookahead margin.
     */
    private int mMinViewPagerHeight;
    /**
     * Applying popup, created only in the apply branch of onMainHeaderViewClick; it closes on a
     * large layout change, on a result message, or in onStop unless isAdStop is set.
     */
    private ApplyingPopupWindow mPopupWindow;
    private StickerSharePopupWindow mStickerShareWindow;
    private InterPopupWindow mInterPopupWindow;
    private InstallPopupWindow mInstallPopupWindow;
    private DownloadDialog mDownloadDialog;
    private ResumeDownloadDialog mResumeDownloadDialog;
    private TabPageAdapter mPageAdapter;
    private View mRootView;
    private ExtApkNestedScrollView mNestedScrollView;
    /**
     * Holds whether showCacheAd showed an ad right after applying. When true, the next
     * dismissPopupWindow leaves the applying popup open and then clears the flag, so it covers a
     * single stop.
     */
    private boolean isAdStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, and the root view is kept so onStart and onStop can add and
        // remove the layout change listener on it.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_main_design, null);
        setContentView(mRootView);
        CollapsingToolbarLayout toolbarCollapse = (CollapsingToolbarLayout) findViewById(R.id.toolbarCollapse);
        // An empty title stops the collapsing toolbar from drawing text over the header view.
        toolbarCollapse.setTitle("");
        mHeaderView = (MainHeaderView) findViewById(R.id.header_view);
        mHeaderView.setOnClickMainHeaderViewListener(this);
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.view_pager_tabs);
        mViewPager = (NestedViewPager) findViewById(R.id.tab_view_pager);
        mNestedScrollView = (ExtApkNestedScrollView) findViewById(R.id.nested_scroll_view);
        mNestedScrollView.setOnScrollChangeListener(mOnScrollChangeListener);
        List<TabLoadPage> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Fills both lists in step, so title i labels page i. Throws for an unknown package type,
        // which makes onCreate fail.
        initTabs(pages, titles);
        mPageAdapter = new TabPageAdapter(this.getApplicationContext(), pages, titles);
        mViewPagerTabs.init(mViewPager, mPageAdapter);

        mViewPager.setAdapter(mPageAdapter);
        // The first tab starts selected.
        mViewPagerTabs.initNormalTab(0);
        // With only one tab the strip is hidden, because there is nothing to switch between.
        if (titles == null || titles.size() <= 1) {
            mViewPagerTabs.setVisibility(View.GONE);
        }
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Keeps the pager at least this tall even when a page has little content.
        mViewPager.setMinHeight(calculateMinViewPagerHeight(mScreenHeight, mViewPagerTabs));

        // The share button is shown and wired only when the input type is not Japanese; otherwise
        // it keeps its layout default.
        if (!Constants.INPUT_TYPE_JA) {
            findViewById(R.id.share).setVisibility(View.VISIBLE);
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_STICKER_SHARE_CLICK);
                    // A new popup is made on every click, and the field keeps the latest one so
                    // onStop can dismiss it.
                    mStickerShareWindow = new StickerSharePopupWindow(MainActivity.this);
                    mStickerShareWindow.show();
                }
            });
        }

    }

    /**
     * Screen height minus the tab_scroll_height dimension, and outside Japanese input also minus
     * the tab strip's layout height. For example, 1920 - 120 - 200 = 1600. The result is also
     * stored in mMinViewPagerHeight.
     */
    private int calculateMinViewPagerHeight(int screenHeight, ViewPagerTabs viewPagerTabs) {
        if (Constants.INPUT_TYPE_JA) {
            mMinViewPagerHeight = screenHeight - (int) getResources().getDimension(R.dimen.tab_scroll_height);
        } else {
            ViewGroup.LayoutParams tabViewParams = viewPagerTabs.getLayoutParams();
            mMinViewPagerHeight = screenHeight - tabViewParams.height - (int) getResources().getDimension(R.dimen.tab_scroll_height);
        }
        return mMinViewPagerHeight;
    }

    /**
     * Asks the current page to load more while scrolling down, once the bottom of the visible
     * window comes within 30% of the minimum height from the pager's end. With min 1600 and a
     * measured height of 4000 the limit is 4000 - 480 = 3520, so scrollY must go past 1920.
     * refresh() runs on every downward scroll event past that point, not just once.
     */
    private NestedScrollView.OnScrollChangeListener mOnScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            int viewPagerHeight = mViewPager.getMeasuredHeight();
            if (scrollY > oldScrollY && (mMinViewPagerHeight + scrollY) > (viewPagerHeight - mMinViewPagerHeight * 0.3)) {
                TabLoadPage curPage = mPageAdapter.getItem(mViewPager.getCurrentItem());
                if (curPage != null) curPage.refresh();
            }
        }
    };

    /**
     * Puts the package's own type first: theme gives Themes and then Stickers (Stickers only
     * outside Japanese input), sticker gives Stickers then Themes, emoji gives Emojis, Themes,
     * Stickers.
     */
    private void initTabs(List<TabLoadPage> pages, List<String> titles) {
        switch (Constants.CUR_PACKAGE_TYPE) {
            case Constants.PACKAGE_TYPE_THEME:
                pages.add(new ThemeTabPage(this, this, this));
                titles.add("Themes");
                if (!Constants.INPUT_TYPE_JA) {
                    pages.add(new StickerTabPage(this, this, this));
                    titles.add("Stickers");
                }
                break;
            case Constants.PACKAGE_TYPE_STICKER:
                pages.add(new StickerTabPage(this, this, this));
                pages.add(new ThemeTabPage(this, this, this));
                titles.add("Stickers");
                titles.add("Themes");
                break;
            case Constants.PACKAGE_TYPE_EMOJI:
                pages.add(new EmojiTabPage(this, this, this));
                titles.add("Emojis");
                pages.add(new ThemeTabPage(this, this, this));
                titles.add("Themes");
                pages.add(new StickerTabPage(this, this, this));
                titles.add("Stickers");
                break;
            default:
                // Any other package type is rejected, so every package type used must be listed
                // here.
                throw new IllegalArgumentException();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Statistics are batched while the screen is visible; onStop turns batching off and sends
        // what was gathered.
        StatisticUtil.enableBatchMode();
        // Paired with unRegisterListener in onStop, so apply results reach onReceiver only while
        // the activity is started.
        ThemeBroadcastReceiver.registerListener(this);
        mRootView.addOnLayoutChangeListener(this);
        // resume download
        if (DownloadManager.getInstance().hasUnResolvedDownload()) {
            mResumeDownloadDialog = new ResumeDownloadDialog(this, this, DownloadManager.getInstance().getMetaData());
            mResumeDownloadDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThemeBroadcastReceiver.unRegisterListener();
        dismissPopupWindow();
        StatisticUtil.disableBatchSendMode();
        StatisticUtil.sendRealLog(this, true);
        mRootView.removeOnLayoutChangeListener(this);
    }

    /**
     * Closes each window that is showing. The applying popup is skipped when an ad caused this
     * stop. Both dialog references are then cleared, so a late isResumeDownload call from an old
     * dialog hits its null check and does nothing.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing() && !isAdStop) {
            mPopupWindow.dismiss();
        }
        if (mStickerShareWindow != null && mStickerShareWindow.isShowing()) {
            mStickerShareWindow.dismiss();
        }
        if (mInstallPopupWindow != null && mInstallPopupWindow.isShowing()) {
            mInstallPopupWindow.dismiss();
        }
        if (mInterPopupWindow != null && mInterPopupWindow.isShowing()) {
            mInterPopupWindow.dismiss();
        }
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
        if (mResumeDownloadDialog != null && mResumeDownloadDialog.isShowing()) {
            mResumeDownloadDialog.dismiss();
        }
        mDownloadDialog = null;
        mResumeDownloadDialog = null;
        isAdStop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SplashScene splashAd = SplashScene.getInstance(getApplicationContext());
        // Shows a cached splash ad on resume only when the filter and resumeShow allow it and this
        // is not the first start, then preloads the next one. The first-start flag is cleared in
        // onPause, so the very first resume is skipped.
        if (SplashScene.filter() && splashAd.resumeShow() && !CommonSharePreference.isFirstStart()) {
            splashAd.showCacheAd();
            splashAd.preloadAd(AdConsts.AdScene.SPLASH_RESUME);
        }

        // Tells the selected tab's page its data changed, so any state changed while the screen
        // was away is shown again.
        if (mPageAdapter != null && mViewPagerTabs != null) {
            TabLoadPage curTabLoadPage = mPageAdapter.getItem(mViewPagerTabs.getSelection());
            if (curTabLoadPage != null) {
                curTabLoadPage.notifyDatasetChanged();
            }
        }

    }


    @Override
    public void onBackPressed() {
        SplashScene splashAd = SplashScene.getInstance(getApplicationContext());
        // When an ad intercepts the back press, isExit is set before it is shown.
        // super.onBackPressed still runs in both cases.
        if (SplashScene.filter() && splashAd.interceptBackPress()) {
            SplashScene.isExit = true;
            splashAd.showCacheAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so only the resume that comes before the first pause counts as a
        // first start.
        CommonSharePreference.setNonFirstStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the splash ad scene free its resources when the screen is destroyed.
        SplashScene.getInstance(getApplicationContext()).releaseAll();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes activities
        // above an existing instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onReceiver(Intent intent) {
        if (Utils.isCurrentImeSimeji(getApplicationContext()) && Utils.isSimejiEnabledInSettings(getApplicationContext())) {
            String toastText = null;
            Bundle bundle;
            if (intent != null && (bundle = intent.getExtras()) != null) {
                toastText = bundle.getString("result", null);
            }
            if (!TextUtils.isEmpty(toastText)) {
                showToast(toastText);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            } else {
                if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                    mPopupWindow.show();
                }
                if (!TextUtils.isEmpty(TabLoadPage.sAppliedPackage)) {
                    // Uses the tab strip's selection, like onResume, rather than the pager's
                    // current item.
                    TabLoadPage curTabLoadPage = mPageAdapter.getItem(mViewPagerTabs.getSelection());
                    if (curTabLoadPage != null) {
                        curTabLoadPage.addAppliedPackage(TabLoadPage.sAppliedPackage);
                    }
                }
            }
            StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_SET_DEFAULT_KEYBOARD, "yes");
        } else {
            StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_SET_DEFAULT_KEYBOARD, "no");
        }
    }

    private void showToast(String toastText) {
        if (!TextUtils.isEmpty(toastText)) {
            Toast toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onMainHeaderViewClick(Context context) {
        if (WidgetUtils.isFastClick()) {
            return;
        }

        StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ON_ACTIVATE_CLICKED);
        String typeName = "";
        int type = Utils.getCurPackageType(context);
        switch (type) {
            case Constants.PACKAGE_TYPE_THEME:
                typeName = "theme";
                break;
            case Constants.PACKAGE_TYPE_STICKER:
                typeName = "sticker";
                break;
            case Constants.PACKAGE_TYPE_EMOJI:
                typeName = "Emoji style";
                break;
        }

        // The version is checked again below because this condition also holds when the keyboard
        // is simply not installed. Japanese input always gets the install popup; otherwise an old
        // version gets the update popup and a missing one gets the download popup.
        if (!Utils.checkSimejiInstalled(context) || Utils.checkSimejiVersionBelow(context)) {
            String appName = context.getResources().getString(com.baidu.simeji.common.util.R.string.app_name);
            if (Constants.INPUT_TYPE_JA) {
                mInstallPopupWindow = new InstallPopupWindow(this, R.drawable.install_popup_window_img_ja, appName);
                mInstallPopupWindow.show();
                StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_TO_INSTALL);
            } else if (Utils.checkSimejiVersionBelow(context)) {
                StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_TO_UPDATE);
                mInterPopupWindow = new InterPopupWindow(this, typeName, InterPopupWindow.TYPE_UPDATE);
                mInterPopupWindow.show();
            } else {
                StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_TO_INSTALL);
                mInterPopupWindow = new InterPopupWindow(this, typeName, InterPopupWindow.TYPE_DOWNLOAD);
                mInterPopupWindow.show();
            }
        } else {
            Bundle bundle = getBundle(context);
            // If the keyboard is installed but not the current input method, Japanese input
            // launches it directly with the bundle, and other input types show a popup asking the
            // user to set it as default.
            if (!Utils.isCurrentImeSimeji(context)) {
                if (Constants.INPUT_TYPE_JA) {
                    StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_LAUNCH_KEYBOARD);
                    Utils.launchSimejiKeyboard(context, bundle);
                } else {
                    mInterPopupWindow = new InterPopupWindow(this, typeName, InterPopupWindow.TYPE_SET_DEFAULT);
                    mInterPopupWindow.show();
                    StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_TO_SET_DEFAULT);
                }
            } else {
                // The keyboard is current, so the apply request is broadcast and the applying
                // popup runs its animation until onReceiver or a layout change closes it.
                Intent intent = new Intent(Constants.ACTION_APPLY_THEME);
                intent.putExtra("bundle", bundle);
                context.sendBroadcast(intent);
                mPopupWindow = new ApplyingPopupWindow(this);
                mPopupWindow.show();
                mPopupWindow.startApplyingAnimation();
                StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_TO_APPLY);
                SplashScene splashAd = SplashScene.getInstance(context);
                // Records whether an ad was shown, so that the stop it causes does not close the
                // applying popup.
                isAdStop = splashAd.showCacheAd();
                splashAd.preloadAd(AdConsts.AdScene.SPLASH_RESUME);
            }
        }
    }

    @NonNull
    public static Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        int curType = Utils.getCurPackageType(context);
        switch (curType) {
            case Constants.PACKAGE_TYPE_STICKER:
                bundle.putString(Constants.SHARE_TYPE_KEY, Constants.SHARE_TYPE_STICKER);
                bundle.putString(Constants.SHARED_STICKER_EXTPACKAGE, context.getPackageName());
                break;
            case Constants.PACKAGE_TYPE_EMOJI:
                bundle.putString(Constants.SHARE_TYPE_KEY, Constants.SHARE_TYPE_EMOJI);
                bundle.putString(Constants.SHARED_EMOJI_EXTPACKAGE, context.getPackageName());
                break;
            default:
                bundle.putString(Constants.SHARE_TYPE_KEY, Constants.SHARE_TYPE_THEME);
                String themeName = Utils.getMetaDataString(context, "theme_name");
                bundle.putString(Constants.SHARED_THEME_EXTPACKAGE, context.getPackageName());
                bundle.putString(Constants.SHARE_THEME_NAME, themeName);
                bundle.putString(Constants.SHARE_THEME_ID, Utils.getMetaDataString(context, "theme_id"));
                bundle.putInt(Constants.SHARE_THEME_VERSION, Utils.getMetaDataInt(context, "theme_version"));
                bundle.putString(Constants.SHARE_THEME_KEY, Utils.getMetaDataString(context, "theme_key"));
                if (Constants.INPUT_TYPE_JA) {
                    bundle.putInt(Constants.SHARE_THEME_KEYTOP_COLOR, context.getResources().getColor(R.color.keyboard_text_color));
                }
                break;
        }
        return bundle;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > mScreenHeight / 3 && mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /****************************** ResumeDownload ************************************/

    @Override
    public void isResumeDownload(boolean resume) {
        // Does nothing once onStop has cleared the dialog. To resume, the progress dialog is
        // registered as listener before the download restarts, so it receives the first updates;
        // declining resets the manager.
        if (mResumeDownloadDialog != null) {
            mResumeDownloadDialog.dismiss();
            if (resume) {
                mDownloadDialog = new DownloadDialog(this, DownloadManager.getInstance().getMetaData());
                DownloadManager.getInstance().setDownloadProgressListener(mDownloadDialog);
                DownloadManager.getInstance().resumeDownload();
                mDownloadDialog.show();
            } else {
                DownloadManager.getInstance().resetDownloadManager();
            }
        }
    }

    @Override
    public void onStartDownloadCallback(DownloadManager.DownloadMetaData metaData) {
        // Shows a progress dialog for a newly started download; the field lets onStop dismiss it.
        mDownloadDialog = new DownloadDialog(this, metaData);
        mDownloadDialog.show();
    }
    /***************************** ResumeDownload ************************************/
}
