/*
 * A base list adapter over a JSONArray of items for one tab page, holding a callback, a view-tag
 * key and a weak reference to its TabLoadPage. getView returns null here, so row views must come
 * from elsewhere. The shared click listener reads the row position stored under mKeyTag and passes
 * that item's JSON and position to the callback. Outside the JA input type, the last position is
 * reported as a separate privacy view type.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Constants;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabListViewAdapter extends BaseAdapter {
    private JSONArray mData;

    protected Context mContext;

    private final TabViewPage.OnClickCallback mOnClickCallback;

    private final int mKeyTag;

    /**
     * The weak reference does not keep the page reachable, so getTabLoadPage returns null once the
     * page has been collected.
     */
    private WeakReference<TabLoadPage> mPageRef;

    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_PRIVACY = 1;

    public TabListViewAdapter(Context context, TabViewPage.OnClickCallback onClickCallback, int keyTag,
                              TabLoadPage tabLoadPage) {
        super();
        mContext = context;
        mOnClickCallback = onClickCallback;
        mKeyTag = keyTag;
        mPageRef = new WeakReference<>(tabLoadPage);
    }

    public TabLoadPage getTabLoadPage() {
        return mPageRef.get();
    }

    public int getKeyTag() {
        return mKeyTag;
    }

    /**
     * Passing the same array instance again, or null, changes nothing and sends no notification.
     * Otherwise the objects are copied into a new array. If an element is not a JSONObject,
     * copying stops there with the earlier elements kept: [obj, obj, 5] leaves two items. The
     * adapter is notified either way.
     */
    public void setData(JSONArray jsonArray) {
        if (mData == jsonArray) {
            return;
        }
        if (jsonArray != null) {
            try {
                mData = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    mData.put(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

    public JSONArray getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only views that carry a value under R.id.tag_item_click react; their mKeyTag tag
            // must be an Integer, or the cast fails.
            if (view.getTag(R.id.tag_item_click) != null) {
                int position = (Integer) view.getTag(mKeyTag);
                // Out-of-range positions and missing data are ignored rather than passed to the
                // callback.
                if (mOnClickCallback != null && mData != null && position >= 0
                    && position < mData.length()) {
                    JSONObject json = mData.optJSONObject(position);
                    if (json != null) {
                        mOnClickCallback.onListViewItemClick(json, position);
                    }
                }
            }
        }
    };

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType: one type for the JA input type, two otherwise.
        return Constants.INPUT_TYPE_JA ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (Constants.INPUT_TYPE_JA) {
            return TYPE_NORMAL;
        }
        // With 5 items, position 4 is TYPE_PRIVACY. With 0 items, getCount() - 1 is -1 and matches
        // no position.
        return position == getCount() - 1 ? TYPE_PRIVACY : TYPE_NORMAL;
    }
}
