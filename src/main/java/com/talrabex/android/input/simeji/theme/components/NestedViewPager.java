/*
 * A ViewPager that sets its height from the current page when its adapter is a TabPageAdapter. It
 * measures the adapter's primary view with an unbounded height, raises that height to the
 * configured minimum, and measures itself again with that exact height. The raw page height,
 * before the minimum is applied, is kept for getCalculateHeight. With any other adapter, or before
 * a primary view exists, ViewPager's normal measuring applies.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * nested viewPager, use wrap_content for viewPager height
 */
public class NestedViewPager extends ViewPager {

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at 0, so there is no floor until setMinHeight is called; a new value only takes
     * effect on the next measure pass.
     */
    private int mMinHeight;

    public void setMinHeight(int minHeight) {
        mMinHeight = minHeight;
    }

    private int mCalculateHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every path calls super.onMeasure twice; the second call sets the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        PagerAdapter adapter = getAdapter();
        if (adapter instanceof TabPageAdapter) {
            TabPageAdapter pageAdapter = (TabPageAdapter) adapter;
            View primaryView = pageAdapter.getPrimaryView();
            if (null != primaryView) {
                primaryView.measure(widthMeasureSpec,
                                MeasureSpec.makeMeasureSpec(0,
                                                MeasureSpec.UNSPECIFIED));

                int calculateHeight = primaryView.getMeasuredHeight();
                // Stored before the minimum is applied: a 120px page with a 300px minimum leaves
                // 120 here and measures the pager at 300.
                mCalculateHeight = calculateHeight;

                if (mCalculateHeight < mMinHeight) {
                    calculateHeight = mMinHeight;
                }

                int heightSpec = MeasureSpec.makeMeasureSpec(calculateHeight,
                                MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getCalculateHeight() {
        return mCalculateHeight;
    }
}
