/*
 * A ListView that, unless given an exact height, reports the combined height of all its adapter
 * rows plus dividers. This lets it sit inside a scrolling parent and show every row instead of
 * scrolling on its own. onMeasure lets ListView measure first, then replaces only the height with
 * the value from calculateContentHeight; an AT_MOST bound still caps that total.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView {

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // scroll children but parent
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpec = calculateContentHeight(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), heightSpec);
    }

    /**
     * For example, three rows of 100px with a 2px divider give 300 + 2*3 = 306; under AT_MOST 250
     * the result is 250, and under UNSPECIFIED it stays 306. One divider is counted per row, not
     * one fewer than the rows.
     */
    private int calculateContentHeight(int widthMeasureSpec, int heightMeasureSpec) {
        int result;
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (hSpecMode == MeasureSpec.EXACTLY) {
            result = getMeasuredHeight();
        } else {
            result = 0;
            int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            final ListAdapter adapter = getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                final int count = adapter.getCount();
                View listItem;
                for (int i = 0; i < count; i++) {
                    // notice there are header views in listview: the adapter hands them out too
                    listItem = adapter.getView(i, null, this);
                    // Each row gets the list's own specs, so under UNSPECIFIED a row takes its
                    // natural height.
                    listItem.measure(widthMeasureSpec, heightMeasureSpec);
                    result += listItem.getMeasuredHeight();
                }
                result += getDividerHeight() * count;
            }
            if (hSpecMode == MeasureSpec.AT_MOST && result > hSpecSize) {
                result = hSpecSize;
            }
        }
        return result;
    }
}
