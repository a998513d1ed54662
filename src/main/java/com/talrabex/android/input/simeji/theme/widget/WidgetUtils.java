/*
 * Click throttle shared by all callers.
 */
package com.talrabex.android.input.simeji.theme.widget;

public class WidgetUtils {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long mLastClickTime;

    /**
     * True within 1000 ms of the last accepted click. Only accepted clicks move the time, and abs
     * also treats a backward clock jump as fast.
     */
    public static synchronized boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        boolean isFastClick = false;
        if (Math.abs(currentClickTime - mLastClickTime) < MIN_CLICK_INTERVAL) {
            isFastClick = true;
        } else {
            mLastClickTime = currentClickTime;
        }

        return isFastClick;
    }

}
