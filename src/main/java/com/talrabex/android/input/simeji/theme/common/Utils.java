/*
 * Helpers about the keyboard app and this package: a lasting user id, this package's own manifest
 * meta-data, whether the keyboard is installed, too old, enabled or selected, launching it, and
 * opening an APK for install. Installation and version checks all go through
 * getPackageVersionCode, where -1 means not installed. Meta-data reads give 0, null or false when
 * the package info or its meta-data can't be had.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.preference.PreferencesConstants;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class Utils {

    /**
     * The user's id: kept in the preferences and in external storage, made once.
     */
    public static String getUserId(Context context) {
        // Looks in the preferences first, then in the uid kept by ExternalStrageUtil, and only
        // then makes a random UUID. The result is saved back to the preferences, so later calls
        // stop at the first step.
        String userId = CommonSharePreference.getString(context, PreferencesConstants.KEY_SIMEJI_USER_ID, null);
        if (TextUtils.isEmpty(userId)) {
            userId = ExternalStrageUtil.readUid(context);
            if (TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
                // Only a freshly made id is written to external storage; one read from there is
                // just copied into the preferences.
                ExternalStrageUtil.writeUid(context, userId);
            }
            CommonSharePreference.saveString(context, PreferencesConstants.KEY_SIMEJI_USER_ID, userId);
        }
        return userId;
    }

    public static boolean isInputTypeJa(Context context) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(Constants.KEY_IS_INPUT_TYPE_JA, false);
    }

    /**
     * @return the package type of the context's package: theme, sticker or emoji
     */
    public static int getCurPackageType(Context context) {
        return getMetaDataInt(context, Constants.KEY_PACKAGE_TYPE);
    }

    public static String getMetaDataString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // get returns any type; String.valueOf turns a number in the meta-data, such as 3, into
        // "3".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getMetaDataInt(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // getInt gives 0 when the key is missing or not an int.
        return metaData == null ? 0 : metaData.getInt(key, 0);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkPackageInstalled(Context context, String packageName) {
        // A version code of 0 still counts as installed; only -1 does not.
        return getPackageVersionCode(context, packageName) >= 0;
    }

    /**
     * @return the installed version code, or -1 when the package is not installed
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean checkSimejiInstalled(Context context) {
        return checkPackageInstalled(context, Constants.SIMEJI_PACKAGE_NAME);
    }

    /**
     * Whether the installed keyboard is older than what the context's package needs: the minimum
     * the server gave, else the package type's own.
     */
    public static boolean checkSimejiVersionBelow(Context context) {
        int version = getPackageVersionCode(context, Constants.SIMEJI_PACKAGE_NAME);
        if (version < 0) {
            // A keyboard that is not installed is not "below": true means installed and too old.
            return false;
        }
        // A stored minimum above 0 wins; 0 or a missing key falls back to the package type's
        // value. Example: a stored 600 with installed 500 gives true.
        int minVersion = CommonSharePreference.getInt(App.instance, Constants.KEY_SUPPORT_KEYBOARD_MIN_VERSION, 0);
        if (minVersion <= 0) {
            switch (getCurPackageType(context)) {
                case Constants.PACKAGE_TYPE_STICKER:
                    minVersion = Constants.STICKER_MIN_SUPPORT_VERSION;
                    break;
                case Constants.PACKAGE_TYPE_EMOJI:
                    minVersion = Constants.EMOJI_MIN_SUPPORT_VERSION;
                    break;
                default:
                    // Any other type reads its minimum from its own meta-data; a missing entry
                    // gives 0, so the check is then never true.
                    minVersion = getMetaDataInt(context, Constants.SIMEJI_MIN_SUPPORT_VERSION);
                    break;
            }
        }
        return version < minVersion;
    }

    public static boolean isCurrentImeSimeji(Context context) {
        // The setting holds a flattened component such as "package/class"; unflattenFromString
        // returns null for a malformed value, so an empty or bad setting gives false.
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName component = TextUtils.isEmpty(ime) ? null : ComponentName.unflattenFromString(ime);
        return component != null && Constants.SIMEJI_PACKAGE_NAME.equals(component.getPackageName());
    }

    public static boolean isSimejiEnabledInSettings(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Enabled in the system list, which does not mean selected; isCurrentImeSimeji checks
        // that.
        List<InputMethodInfo> enabled = imm.getEnabledInputMethodList();
        for (InputMethodInfo info : enabled) {
            if (Constants.SIMEJI_PACKAGE_NAME.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the keyboard app with the pack to apply in the extras.
     */
    public static void launchSimejiKeyboard(Context context, Bundle bundle) {
        // Null when the keyboard is missing or has no launcher activity, and then nothing happens.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(Constants.SIMEJI_PACKAGE_NAME);
        if (intent != null) {
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void installApp(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the system's package installer handle the file.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
