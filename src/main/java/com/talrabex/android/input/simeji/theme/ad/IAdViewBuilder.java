/*
 * Contract for objects that build a ready-to-show ad View.
 */
package com.talrabex.android.input.simeji.theme.ad;

import android.view.View;

public interface IAdViewBuilder {

    View buildAdView();
}
