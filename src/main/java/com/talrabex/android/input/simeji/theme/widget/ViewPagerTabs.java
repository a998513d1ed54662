/*
 * Builds one equal-width title per adapter page and listens to the pager. A tap calls
 * setCurrentItem, the pager reports onPageSelected, and that marks the tab and records mSelection,
 * so taps and swipes take the same path. init must come before initNormalTab, which needs the tabs
 * to exist; registering the listener does not report the current page, so the first selection has
 * to be set by calling initNormalTab.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above the pager: one title a page; a tap on a title shows its page, and paging
 * moves the selection.
 */
public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private int mSelection;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ViewPager viewPager, PagerAdapter adapter) {
        mViewPager = viewPager;
        // Clearing first lets init run again with another adapter without doubling the tabs.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, because the click listener captures it.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly, e.g. three pages get a third each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(this);
    }

    public void initNormalTab(int position) {
        mSelection = position;
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one tab is selected when the position is in range; out of range, none is.
            getChildAt(i).setSelected(i == position);
        }
    }

    public int getSelection() {
        return mSelection;
    }

    @Override
    public void onPageSelected(int position) {
        initNormalTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
