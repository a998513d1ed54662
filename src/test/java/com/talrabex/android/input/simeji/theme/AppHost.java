package com.talrabex.android.input.simeji.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.components.TabListViewAdapter;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;

import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the phone does, in Robolectric: the App of the manifest is already made; this
 * opens the launcher SplashActivity, lets its timer run and opens the activity it starts.
 */
public class AppHost {

    public static ActivityController<MainActivity> startMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The margin past the splash time lets the timer fire and its background work post back.
        idleMain(Duration.ofMillis(SplashActivity.AD_SPLASH_TIME + 500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // next is null when the splash started nothing.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash screen did not open MainActivity: " + next);
        }
        // Builds MainActivity with the splash's own intent, so any extras it set arrive.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main looper for the given time, giving background threads the time too. */
    public static void idleMain(Duration time) {
        // Steps of 50 ms of looper time; 100 ms gives two steps. The 10 ms real sleep lets
        // background threads run and post to the main looper between steps.
        for (long waited = 0; waited < time.toMillis(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Hands a system broadcast to the receivers the manifest registers for it, as the phone does
     * (Robolectric's sendBroadcast doesn't deliver a package broadcast to them).
     */
    public static void deliver(Intent intent) {
        // onReceive is called directly, on this thread, for each receiver in manifest order.
        for (android.content.BroadcastReceiver receiver : shadowOf(App.instance).getReceiversForIntent(intent)) {
            receiver.onReceive(App.instance, intent);
        }
    }

    /** Forgets the last tap, which would make a tap within the next second count as a second one. */
    public static void forgetLastTap() {
        try {
            java.lang.reflect.Field lastClick = com.talrabex.android.input.simeji.theme.widget.WidgetUtils.class
                    .getDeclaredField("mLastClickTime");
            lastClick.setAccessible(true);
            // The field is static, hence the null target; the name must match the field in
            // WidgetUtils.
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Installs the Simeji keyboard app, with its launcher activity. */
    public static void installSimeji(int versionCode) {
        String simeji = com.talrabex.android.input.simeji.theme.common.Constants.SIMEJI_PACKAGE_NAME;
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = simeji;
        info.versionCode = versionCode;
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(App.instance.getPackageManager());
        packageManager.installPackage(info);
        android.content.ComponentName launcher = new android.content.ComponentName(simeji, simeji + ".Launcher");
        // The launcher activity and its MAIN/LAUNCHER filter make the app resolvable as
        // launchable, not only installed.
        packageManager.addActivityIfNotPresent(launcher);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Makes Simeji an enabled input method, and the current one or not. */
    public static void useSimeji(boolean current) {
        String simeji = com.talrabex.android.input.simeji.theme.common.Constants.SIMEJI_PACKAGE_NAME;
        android.provider.Settings.Secure.putString(App.instance.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
                current ? simeji + "/.SimejiIME" : "com.android.inputmethod.latin/.LatinIME");
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                App.instance.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Simeji is enabled either way; only the current input method changes.
        shadowOf(imm).setEnabledInputMethodInfoList(java.util.Collections.singletonList(
                new android.view.inputmethod.InputMethodInfo(simeji, simeji + ".SimejiIME", "Simeji", null)));
    }

    /** Idles the main looper until the condition holds, for twenty seconds at most. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            idleMain(Duration.ofMillis(50));
        }
        // Checked again, so a condition that became true in the last round still counts.
        return condition.getAsBoolean();
    }

    /** The sticker tab's list, once the first page of the server's stickers is in it and laid out. */
    public static ListView stickerList(MainActivity main) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.tab_view_pager);
        // Page 0 is the sticker tab.
        TabLoadPage stickers = ((com.talrabex.android.input.simeji.theme.components.TabPageAdapter) pager.getAdapter()).getItem(0);
        // Each page's view carries its TabLoadPage as tag.
        ListView list = (ListView) pager.findViewWithTag(stickers).findViewById(R.id.gallery_list);
        if (!idleUntil(() -> adapterOf(list).getData().length() == 3 && list.getChildCount() > list.getHeaderViewsCount())) {
            throw new AssertionError("the first page of stickers did not come");
        }
        return list;
    }

    public static TabListViewAdapter adapterOf(ListView list) {
        // The list has header views, so its adapter wraps the real one.
        return (TabListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Where the stand-in server appends what the statistics servers were sent. */
    public static final Path RECEIVED = Paths.get("target/stand-in/received.log");

    /** Whether the stand-in server was sent a post holding the marker, within ten seconds. */
    public static boolean serverReceived(String marker) {
        return idleUntil(() -> read(RECEIVED).contains(marker));
    }

    /** How many times the stand-in was sent the statistic event with this id and value. */
    public static int timesReceived(int id, String value) {
        // Matches compact events such as {"i":300107,"tm":123,"v":""}. The value is quoted so
        // regex characters match literally. The whole log counts, so callers compare with an
        // earlier count.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"i\":" + id + ",\"tm\":\\d+,\"v\":\""
                + java.util.regex.Pattern.quote(value) + "\"\\}").matcher(read(RECEIVED));
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Sends the statistics kept so far, as leaving a screen does, until the stand-in was sent the
     * event more times than before; false after twenty seconds.
     */
    public static boolean statisticSent(int id, String value, int before) {
        // An array, since the lambda cannot assign a local.
        int[] tries = {0};
        return idleUntil(() -> {
            // Sends on the first round and every 20th, about once per second of looper time (20 ×
            // 50 ms).
            if (tries[0]++ % 20 == 0) {
                com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil.sendRealLog(App.instance, true);
            }
            return timesReceived(id, value) > before;
        });
    }

    public static String read(Path file) {
        try {
            // A missing log reads as empty, so nothing is found before the first post.
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the text views on screen, in the order they are laid out. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also requires every ancestor to be visible; empty texts are skipped.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first, so texts come in view tree order.
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
