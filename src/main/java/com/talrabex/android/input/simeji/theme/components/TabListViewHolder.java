/*
 * A holder that keeps its row view, stores itself in that view's default tag and installs the
 * given click listener on the view.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.view.View;

public class TabListViewHolder {
    public View mView;

    public TabListViewHolder(View view, View.OnClickListener listener) {
        mView = view;

        //relative view
        mView.setTag(this);
        //set view event
        mView.setOnClickListener(listener);
    }
}
