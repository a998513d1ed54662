/*
 * Shows a tab of emoji packages. TabLoadPage gets its data provider, list adapter and tab view
 * from the factory overrides here. The private EmojiAdapter inflates one row per JSON item and
 * shows its title, preview icon and install state. The page also keeps an in-memory list of
 * package names marked as applied: addAppliedPackage grows it and refreshes the list, and
 * isPackageApplied prunes any entry whose package is no longer installed.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.provider.EmojiDataProvider;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.components.TabListViewAdapter;
import com.talrabex.android.input.simeji.theme.components.TabListViewHolder;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;
import com.talrabex.android.input.simeji.theme.components.TabViewPage;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmojiTabPage extends TabLoadPage {

    /**
     * Package names marked applied while this page lives; held only in memory and shrunk lazily by
     * isPackageApplied.
     */
    private ArrayList<String> mAppliedEmojis = new ArrayList<>();

    public EmojiTabPage(Context context, StartDownloadCallback downloadCallback, OnClickMainHeaderViewListener onClickMainHeaderViewListener) {
        super(context, downloadCallback,onClickMainHeaderViewListener);

    }

    @Override
    protected TabDataProvider getTabDataProvider() {
        return new EmojiDataProvider();
    }

    @Override
    protected TabListViewAdapter getTabListViewAdapter() {
        // The page serves as both the click callback and the owning TabLoadPage;
        // R.id.tag_item_click is the view-tag key under which each row stores its position.
        return new EmojiAdapter(getContext(), this, R.id.tag_item_click, this);
    }

    @Override
    protected View getTabView(TabViewPage viewPage, TabListViewAdapter adapter) {
        return viewPage.getView(getContext(), adapter, this);
    }

    @Override
    public boolean isPackageApplied(String packageName) {
        // A listed package counts as applied only while it is still installed. An uninstalled one
        // is dropped here, so later calls short-circuit on contains and skip the install query.
        boolean isApplied = mAppliedEmojis.contains(packageName);
        if (isApplied && !Utils.checkPackageInstalled(getContext(), packageName)) {
            mAppliedEmojis.remove(packageName);
            isApplied = false;
        }
        return isApplied;
    }

    @Override
    public void addAppliedPackage(String packageName) {
        // Null or empty names and duplicates are ignored, so a refresh happens only when the list
        // grows; adding the same name twice triggers one refresh.
        if (!TextUtils.isEmpty(packageName) && !mAppliedEmojis.contains(packageName)) {
            mAppliedEmojis.add(packageName);
            notifyDatasetChanged();
        }
    }

    @Override
    public void onHeaderViewClick() {
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private static class EmojiAdapter extends TabListViewAdapter {

        public EmojiAdapter(Context context, TabViewPage.OnClickCallback callback, int keyTag, TabLoadPage tabLoadPage) {
            super(context, callback, keyTag, tabLoadPage);
        }

        @Override
        public JSONObject getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // Row count is the length of the base adapter's JSON array, or 0 before any data is
            // set.
            return getData() != null ? getData().length() : 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder = null;
            // New rows are inflated and given a holder; for the cast below, a recycled row's tag
            // must hold its EmojiViewHolder.
            if (convertView == null) {

                View root = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, parent, false);
                holder = new EmojiViewHolder(root, getOnClickListener());
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }
            bindView(holder, position);

            return holder.mView;
        }

        protected void bindView(EmojiViewHolder viewHolder, int position) {
            try {
                // Any JSON failure, such as a missing title, is caught below and only logged, so
                // the row may keep text from its previous binding.
                JSONObject item = getData().getJSONObject(position);
                if (item == null) {
                    viewHolder.frameLayout.setVisibility(View.INVISIBLE);
                } else {
                    TabLoadPage tabLoadPage = getTabLoadPage();
                    if (tabLoadPage != null) {
                        tabLoadPage.setPackageStateImg(item, viewHolder.stateImg);
                    }
                    viewHolder.frameLayout.setVisibility(View.VISIBLE);

                    String title = item.getString("title");
                    viewHolder.title.setText(title);


                    GalleryImageHelper.loadStampIcon(item, viewHolder.icon);
                    // The row position is stored under the adapter's key tag, so the one shared
                    // click listener can tell which item was tapped.
                    viewHolder.frameLayout.setTag(getKeyTag(), position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static class EmojiViewHolder extends TabListViewHolder {
            public TextView title;
            public SimpleDraweeView icon;
            public LinearLayout frameLayout;
            public ImageView stateImg;
            public EmojiViewHolder(View view,View.OnClickListener listener){
                // Passes null to the base holder and attaches the listener only to the item
                // container, so taps elsewhere in the row do not reach it.
                super(view, null);
                title = (TextView)view.findViewById(R.id.item_stamp_title);
                icon = (SimpleDraweeView)view.findViewById(R.id.item_stamp_icon);
                frameLayout = (LinearLayout)view.findViewById(R.id.item);
                frameLayout.setOnClickListener(listener);
                stateImg = (ImageView)view.findViewById(R.id.item_img);
            }
        }
    }

}
