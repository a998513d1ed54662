/*
 * Reads and writes strings, ints and a first-start flag in one private preferences file. Writes
 * use apply, so they show in memory at once and reach disk in the background. The first-start
 * methods use App.instance rather than a passed context.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.android.input.simeji.theme.App;

public class CommonSharePreference {
    private static final String SP_NAME = "ext_apk_preference";
    private static final String KEY_FIRST_START = "key_first_start";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean isFirstStart() {
        // The default is true, so every launch counts as a first start until setNonFirstStart has
        // run.
        return getPreferences(App.instance).getBoolean(KEY_FIRST_START, true);
    }

    public static void setNonFirstStart() {
        getPreferences(App.instance).edit().putBoolean(KEY_FIRST_START, false).apply();
    }
}
