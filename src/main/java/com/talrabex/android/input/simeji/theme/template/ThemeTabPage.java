/*
 * A tab page that lists items from GalleryOnlineProvider in a two-column list, where each list row
 * shows two items and a privacy-link row may follow. The TabLoadPage base drives loading and
 * display through the provider, adapter and view that this class returns. The page also remembers
 * one applied package and reports it as applied only while that package is still installed.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.provider.GalleryOnlineProvider;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.components.TabListViewAdapter;
import com.talrabex.android.input.simeji.theme.components.TabListViewHolder;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;
import com.talrabex.android.input.simeji.theme.components.TabViewPage;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

public class ThemeTabPage extends TabLoadPage {

    public ThemeTabPage(Context context, StartDownloadCallback startDownloadCallback, OnClickMainHeaderViewListener listener) {
        super(context, startDownloadCallback, listener);
    }

    @Override
    protected TabDataProvider getTabDataProvider() {
        return new GalleryOnlineProvider();
    }

    @Override
    protected TabListViewAdapter getTabListViewAdapter() {
        // The page itself is passed as both the click callback and the TabLoadPage the adapter
        // asks for package state images.
        return new StampListAdapter(getContext(), this, R.id.tag_item_click, this);
    }

    @Override
    protected View getTabView(TabViewPage tabViewPage, TabListViewAdapter adapter) {
        return tabViewPage.getView(getContext(), adapter, this);
    }

    private static class StampListAdapter extends TabListViewAdapter {

        /**
         * Must match the two-entry id arrays in StampListViewHolder. A larger value makes bindView
         * index past those arrays, and the catch then stops binding that row.
         */
        private static final int COLUMN_COUNT = 2;

        public StampListAdapter(Context ctx, TabViewPage.OnClickCallback onClickCallback, int tag, TabLoadPage tabLoadPage) {
            super(ctx, onClickCallback, tag, tabLoadPage);
        }

        /**
         * Rounds the item count up to whole rows, so 5 items give (5 + 2 - 1) / 2 = 3 rows.
         * getViewTypeCount() - 1 extra rows are added, which gives 4 when there are two view
         * types. Null or empty data yields 0, so no privacy row is shown either.
         */
        @Override
        public int getCount() {
            // the rows of items, then the privacy row where there is one
            return getData() != null && getData().length() > 0
                    ? (getData().length() + COLUMN_COUNT - 1) / COLUMN_COUNT + getViewTypeCount() - 1 : 0;
        }

        /**
         * Rows are bound by index in bindView, so this and getItemId are not used to find data.
         */
        @Override
        public JSONObject getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == TYPE_NORMAL) {
                StampListViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sticker, parent, false);
                    holder = new StampListViewHolder(convertView, getOnClickListener());

                } else {
                    // The cast relies on the list handing back only views of the same type, whose
                    // tag is the holder.
                    holder = (StampListViewHolder) convertView.getTag();
                }
                bindView(holder, position);
                convertView = holder.mView;
            } else {
                // The privacy row carries no per-position data, so a recycled view of that type is
                // returned unchanged.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subtype_privacy, parent, false);
                    TextView guidePrivacy = (TextView) convertView.findViewById(R.id.guide_privacy);
                    guidePrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    guidePrivacy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://privacy.example/page/terms/sticker-theme-global.html";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // Starting the intent only when some activity resolves it avoids
                            // ActivityNotFoundException when nothing can open the link.
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Row p shows data indexes 2p and 2p + 1, so row 2 shows items 4 and 5. With 5 items,
         * index 5 is past the end, and that slot is made INVISIBLE. Each filled slot is tagged
         * with its data index under the key tag for click handling. A missing "title" makes
         * getString throw, and the catch then leaves the rest of that row unbound.
         */
        protected void bindView(StampListViewHolder holder, int position) {
            try {
                int startPosition = position * COLUMN_COUNT;
                for (int i = startPosition; i < startPosition + COLUMN_COUNT; i++) {
                    int index = i - startPosition;
                    if (i >= getData().length()) {
                        holder.frameLayouts[index].setVisibility(View.INVISIBLE);
                        continue;
                    }
                    JSONObject jObj = getData().getJSONObject(i);
                    if (jObj == null) {
                        holder.frameLayouts[index].setVisibility(View.INVISIBLE);
                        return;
                    }
                    TabLoadPage page = getTabLoadPage();
                    if (page != null) {
                        page.setPackageStateImg(jObj, holder.imgs[index]);
                    }
                    holder.frameLayouts[index].setVisibility(View.VISIBLE);

                    String title = jObj.getString("title");
                    holder.titles[index].setText(title);
                    GalleryImageHelper.loadStampIcon(jObj, holder.icons[index]);
                    holder.frameLayouts[index].setTag(getKeyTag(), i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Parallel id arrays: index 0 is the left slot and index 1 the right slot.
         */
        public static class StampListViewHolder extends TabListViewHolder {
            public static final int[] titleIds = new int[]{R.id.item_stamp_title_1, R.id.item_stamp_title_2};
            public static final int[] iconIds = new int[]{R.id.item_stamp_icon_1, R.id.item_stamp_icon_2};
            public static final int[] layoutIds = new int[]{R.id.item_1, R.id.item_2};
            public static final int[] dividerIds = new int[]{R.id.divider_1, R.id.divider_2};
            public static final int[] statusImgIds = new int[]{R.id.item_img_1, R.id.item_img_2};
            public TextView[] titles = new TextView[titleIds.length];
            public SimpleDraweeView[] icons = new SimpleDraweeView[titleIds.length];
            public FrameLayout[] frameLayouts = new FrameLayout[titleIds.length];
            public ImageView[] imgs = new ImageView[titleIds.length];

            public StampListViewHolder(View view, View.OnClickListener listener) {
                // No listener goes to the base holder; the given listener is set on each slot
                // frame instead, and the dividers are hidden.
                super(view, null);
                for (int i = 0; i < titleIds.length; i++) {
                    titles[i] = (TextView) view.findViewById(titleIds[i]);
                    icons[i] = (SimpleDraweeView) view.findViewById(iconIds[i]);
                    frameLayouts[i] = (FrameLayout) view.findViewById(layoutIds[i]);
                    frameLayouts[i].setOnClickListener(listener);
                    view.findViewById(dividerIds[i]).setVisibility(View.GONE);
                    imgs[i] = (ImageView) view.findViewById(statusImgIds[i]);
                }
            }
        }
    }

    /**
     * Holds a single package; addAppliedPackage replaces it.
     */
    private String mAppliedPackage;

    @Override
    public boolean isPackageApplied(String packageName) {
        boolean result = false;
        if (!TextUtils.isEmpty(mAppliedPackage) && !TextUtils.isEmpty(packageName) && mAppliedPackage.equals(packageName)) {
            result = true;
        }
        if (result && !Utils.checkPackageInstalled(getContext(), packageName)) {
            result = false;
            mAppliedPackage = null;
        }
        return result;
    }

    @Override
    public void addAppliedPackage(String packageName) {
        mAppliedPackage = packageName;
        // Redraws the list so the state images reflect the new applied package.
        notifyDatasetChanged();
    }

    @Override
    public void onHeaderViewClick() {

    }

    @Override
    public void onRefresh() {
        refresh();
    }
}
