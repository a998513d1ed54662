/*
 * Base for ad scenes that keeps the Context given at construction for subclasses to use.
 */
package com.talrabex.android.input.simeji.theme.ad.scene;

import android.content.Context;

public abstract class AbsAdScene implements IAdScene {
    protected Context mContext;

    public AbsAdScene(Context context) {
        mContext = context;
    }
}
