/*
 * Callback for header clicks, receiving the context to act with.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;

public interface OnClickMainHeaderViewListener {
    void onMainHeaderViewClick(Context context);
}
