/*
 * Pager adapter that turns a list of TabLoadPage objects into pager views. It builds each view
 * through the page's onCreateView and tags the view with its page. The tag lets positions be
 * recomputed after removeItem or addItem edits the shared list.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.simeji.theme.common.ViewUtils;

import java.util.List;

public class TabPageAdapter extends PagerAdapter {

    private List<TabLoadPage> mPages;
    private List<String> mTabTitles;
    private View mPrimaryView;
    private Context mContext;

    public TabPageAdapter(Context context, List<TabLoadPage> pages, List<String> titles) {
        mContext = context;
        mPages = pages;
        mTabTitles = titles;
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the key object, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabLoadPage page = mPages.get(position);
        // A new view is built on every instantiation. clearParent detaches it from any previous
        // parent before it is added to the container.
        View pageView = page.onCreateView();
        pageView.setTag(page);
        ViewUtils.clearParent(pageView);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the view the pager currently shows, for getPrimaryView.
        mPrimaryView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof View) {
            Object tag = ((View) object).getTag();
            if (tag instanceof TabLoadPage) {
                // Pages still in the list report their current index; removed pages and untagged
                // views report POSITION_NONE, so the pager destroys them.
                int index = mPages.indexOf(tag);
                return (index == -1) ? POSITION_NONE : index;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles != null && position >= 0 && position < mTabTitles.size() ? mTabTitles.get(position)
                : null;
    }

    public void removeItem(int position) {
        if (mPages != null && position >= 0 && position < mPages.size()) {
            mPages.remove(position);
        }
        notifyDataSetChanged();
    }

    public void addItem(TabLoadPage page, int position) {
        if (mPages != null && position >= 0) {
            // A position beyond the list size makes List.add throw IndexOutOfBoundsException; the
            // pager is notified even when nothing was added.
            mPages.add(position, page);
        }
        notifyDataSetChanged();
    }

    public final TabLoadPage getItem(int position) {
        return mPages != null && position >= 0 && position < mPages.size() ? mPages.get(position) : null;
    }

    public View getPrimaryView() {
        return mPrimaryView;
    }
}
