/*
 * Detaches a view from its parent so it can be added elsewhere; unattached views are left alone.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static void clearParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
