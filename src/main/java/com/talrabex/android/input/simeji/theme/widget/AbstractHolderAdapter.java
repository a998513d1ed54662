/*
 * A BaseAdapter that keeps a map from each bound position to the holder currently showing it, so
 * callers can reach a visible row through getViewHolderAtPosition. getView is final; subclasses
 * supply createViewHolder and bindView, and each holder stores itself as its view's tag.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractHolderAdapter<T extends AbstractHolderAdapter.ViewHolder> extends BaseAdapter {

    private final SparseArray<T> mHolderArray = new SparseArray<>();

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T holder;
        if (convertView == null) {
            holder = createViewHolder(position, parent);
        } else {
            holder = (T) convertView.getTag();
        }
        // When a recycled holder moves, both the stale map entry and the old holder's position are
        // cleared. For example, a holder moving from 3 to 10 leaves 3 mapped to null and 10 mapped
        // to it.
        T oldHolder = getViewHolderAtPosition(position);
        if (oldHolder != null) {
            oldHolder.position = -1;
        }
        if (holder.position != -1) {
            mHolderArray.put(holder.position, null);
        }
        holder.position = position;
        mHolderArray.put(position, holder);
        bindView(holder, position);
        setItemViewLayoutParams(holder.mView, position);
        return holder.mView;
    }

    public T getViewHolderAtPosition(int position) {
        return mHolderArray.get(position);
    }

    protected void setItemViewLayoutParams(View mView, int position) {
    }

    protected abstract T createViewHolder(int position, ViewGroup parent);

    protected abstract void bindView(T holder, int position);

    public static abstract class ViewHolder {
        /**
         * -1 means the holder is bound to no position.
         */
        int position = -1;
        public View mView;

        public ViewHolder(View mView) {
            this.mView = mView;
            this.mView.setTag(this);
        }
    }
}
