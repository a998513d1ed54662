/*
 * Sticker tab of the gallery. Loading and refreshing come from TabLoadPage, and this class
 * supplies the sticker data provider, the two-column adapter and the list of applied packages.
 * Each list row shows two stickers, taken from the shared JSON array by row index. The adapter's
 * other row type is a privacy link row. Applied state is kept in memory and checked against
 * installed packages when asked.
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
import com.talrabex.android.input.simeji.theme.common.data.provider.StickerDataProvider;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.components.TabListViewAdapter;
import com.talrabex.android.input.simeji.theme.components.TabListViewHolder;
import com.talrabex.android.input.simeji.theme.components.TabLoadPage;
import com.talrabex.android.input.simeji.theme.components.TabViewPage;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class StickerTabPage extends TabLoadPage {
    /**
     * Package names marked as applied, held in memory without duplicates. An entry is dropped when
     * it is found to be no longer installed.
     */
    private ArrayList<String> mAppliedStickers = new ArrayList<>();


    public StickerTabPage(Context context, StartDownloadCallback startDownloadCallback, OnClickMainHeaderViewListener onClickCallback) {
        super(context,startDownloadCallback,onClickCallback);
    }

    @Override
    protected TabDataProvider getTabDataProvider() {
        return new StickerDataProvider();
    }

    @Override
    protected TabListViewAdapter getTabListViewAdapter() {
        return new StickerAdapter(getContext(), this, R.id.tag_item_click, this);
    }

    @Override
    protected View getTabView(TabViewPage tabViewPage, TabListViewAdapter tabListViewAdapter) {
        return tabViewPage.getView(getContext(), tabListViewAdapter, this);
    }

    @Override
    public boolean isPackageApplied(String packageName) {
        // The installed check runs only for names already in the list. A stale entry is removed
        // here, so the next call skips the check.
        boolean isApplied = mAppliedStickers.contains(packageName);
        if (isApplied && !Utils.checkPackageInstalled(getContext(), packageName)) {
            isApplied = false;
            mAppliedStickers.remove(packageName);
        }
        return isApplied;
    }

    @Override
    public void addAppliedPackage(String packageName) {
        // Null, empty and duplicate names are ignored, so the list is redrawn only when a new name
        // is added.
        if (!TextUtils.isEmpty(packageName) && !mAppliedStickers.contains(packageName)) {
            mAppliedStickers.add(packageName);
            notifyDatasetChanged();
        }
    }

    @Override
    public void onHeaderViewClick() {}

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Packs the flat JSON array into rows of COLUMN_COUNT cells and reports the item count as
     * rows, not stickers.
     */
    private static class StickerAdapter extends TabListViewAdapter {

        private static final int COLUMN_COUNT = 2;

        public StickerAdapter(Context context, TabViewPage.OnClickCallback onClickCallback, int keyTag, TabLoadPage tabLoadPage) {
            super(context, onClickCallback, keyTag, tabLoadPage);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            // Normal rows reuse their holder through the view tag. The privacy row is inflated and
            // wired once, and later calls return the recycled view unchanged.
            if (getItemViewType(position) == TYPE_NORMAL) {
                StickerViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sticker, parent, false);
                    holder = new StickerViewHolder(convertView, getOnClickListener());
                } else {
                    holder = (StickerViewHolder) convertView.getTag();
                }
                bindView(holder, position);
                result = holder.mView;
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subtype_privacy, parent, false);
                    TextView privacyTV = (TextView) convertView.findViewById(R.id.guide_privacy);
                    privacyTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    privacyTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://app-terms.example/page/terms/sticker-theme-global.html";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // The terms page opens only when some activity can handle the view
                            // intent; otherwise the tap does nothing.
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
                result = convertView;
            }
            return result;
        }

        /**
         * Row position p holds items p*2 and p*2+1. For example, position 2 shows items 4 and 5,
         * with cell indexes 0 and 1.
         */
        protected void bindView(StickerViewHolder holder, int position) {
            try {
                int preCount = position * COLUMN_COUNT;
                int count = preCount + COLUMN_COUNT;
                for (int i = preCount; i < count; i++) {
                    int index = i - preCount;
                    // A cell past the end of the data is hidden. With 5 items, row 2 shows item 4
                    // and hides its second cell.
                    if (i >= getData().length()) {
                        holder.frameLayouts[index].setVisibility(View.INVISIBLE);
                    } else {
                        JSONObject json = getData().getJSONObject(i);
                        // A null entry hides its cell and returns early, so later cells in that
                        // row keep whatever the recycled view last showed.
                        if (json == null) {
                            holder.frameLayouts[index].setVisibility(View.INVISIBLE);
                            return;
                        }
                        final TabLoadPage tabLoadPage = getTabLoadPage();
                        if (tabLoadPage != null) {
                            tabLoadPage.setPackageStateImg(json, holder.imgs[index]);
                        }
                        holder.frameLayouts[index].setVisibility(View.VISIBLE);
                        String title = json.getString("title");
                        holder.titles[index].setText(title);
                        GalleryImageHelper.loadStampIcon(json, holder.icons[index]);
                        // The data index is stored under the adapter's key tag so the shared click
                        // listener can find which sticker was tapped.
                        holder.frameLayouts[index].setTag(getKeyTag(), i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            int size = 0;
            // Rows are the item count divided by COLUMN_COUNT, rounded up, so 5 items give 3 rows.
            // An empty or null array gives 0, so no privacy row is shown either.
            if (getData() != null && getData().length() > 0) {
                // the rows of items, then the privacy row where there is one
                size = (getData().length() + COLUMN_COUNT - 1) / COLUMN_COUNT + getViewTypeCount() - 1;
            }
            return size;
        }

        public static class StickerViewHolder extends TabListViewHolder {
            /**
             * The four id arrays are matched by index to the two cells of item_sticker. All four
             * must keep the same length, since every view array is sized from titleIds.
             */
            public static final int[] titleIds = {R.id.item_stamp_title_1, R.id.item_stamp_title_2};
            public static final int[] iconIds = {R.id.item_stamp_icon_1, R.id.item_stamp_icon_2};
            public static final int[] layoutIds = {R.id.item_1, R.id.item_2};
            public static final int[] statusImgIds = {R.id.item_img_1, R.id.item_img_2};
            public TextView[] titles = new TextView[titleIds.length];
            public SimpleDraweeView[] icons = new SimpleDraweeView[titleIds.length];
            public FrameLayout[] frameLayouts = new FrameLayout[titleIds.length];
            public ImageView[] imgs = new ImageView[titleIds.length];

            public StickerViewHolder(View view, View.OnClickListener onItemClick) {
                super(view, null);
                for (int i = 0; i < titleIds.length; i++) {
                    titles[i] = (TextView) view.findViewById(titleIds[i]);
                    icons[i] = (SimpleDraweeView) view.findViewById(iconIds[i]);
                    frameLayouts[i] = (FrameLayout) view.findViewById(layoutIds[i]);
                    // Every cell shares the adapter's click listener, which reads the index stored
                    // by bindView.
                    frameLayouts[i].setOnClickListener(onItemClick);
                    imgs[i]= (ImageView)view.findViewById(statusImgIds[i]);
                }
            }
        }
    }
}
