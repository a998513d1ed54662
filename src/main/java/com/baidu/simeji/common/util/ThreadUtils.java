/*
 * Tells whether the caller runs on the main looper's thread.
 */
package com.baidu.simeji.common.util;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
