/*
 * Callback reporting whether touch events should not be intercepted.
 */
package com.talrabex.android.input.simeji.theme.template;

public interface NoInterceptTouchEventCallbck {
    void onNoInterceptTouchEvent(boolean isNoIntercept);
}
