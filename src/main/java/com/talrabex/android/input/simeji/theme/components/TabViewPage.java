/*
 * Builds and drives the list screen for a tab: a ListView with a header, plus a loading view and a
 * retry view in the same layout. updateListViewStatus maps the three STATUS_ values to which of
 * those views is shown and to the mRefreshing flag, which TabLoadPage reads to avoid overlapping
 * requests. Taps on the retry button are forwarded to the OnClickCallback. A delayed
 * RefreshRunnable can later switch the screen to the retry state.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Constants;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TabViewPage {

	public static final int STATUS_PRIMARY = 0;
	public static final int STATUS_RETRY = 1;
	public static final int STATUS_LOADING = 2;

	private TextView mRefreshBtn;
	private View mLoadingView;
	private View mRetryView;
	private ListView mListView;
	private LinearLayout mHeaderView;
	private boolean mRefreshing = false;
	/**
	 * Bound to the main looper, so delayed status changes run on the UI thread whichever thread
	 * posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TabListViewAdapter mAdapter;
	private OnClickCallback mOnClickCallback;

	public View getView(Context context, TabListViewAdapter adapter, OnClickCallback onClickCallback) {
		mAdapter = adapter;
		mOnClickCallback = onClickCallback;

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.gallery_list_header_view, null, false);
		View parentView = inflater.inflate(R.layout.layout_gallery_list, null, false);
		mRetryView = parentView.findViewById(R.id.refresh_view);
		mRefreshBtn = (TextView) mRetryView.findViewById(R.id.refresh_btn);
		mRefreshBtn.setOnClickListener(mOnClickListener);
		// Both status views start hidden; only updateListViewStatus shows them.
		mRetryView.setVisibility(View.GONE);
		mLoadingView = parentView.findViewById(R.id.refreshing_view);
		mLoadingView.setVisibility(View.GONE);
		mListView = (ListView) parentView.findViewById(R.id.gallery_list);
		// The header is added before setAdapter, which older platform versions require for header
		// views.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		TextView retryTip = (TextView) parentView.findViewById(R.id.retry_tip);
		TextView refreshingText = (TextView) parentView.findViewById(R.id.refreshing_text);
		TextView guess = (TextView) mHeaderView.findViewById(R.id.guess);

		Resources resources = context.getResources();
		// The JA flag picks Japanese strings and a separate top padding; only the top padding of
		// the two status views is replaced, and the other sides are kept.
		if (Constants.INPUT_TYPE_JA) {
			guess.setText(resources.getString(R.string.gallery_list_text_guess_ja));
			retryTip.setText(resources.getString(R.string.gallery_refresh_text_ja));
			mRefreshBtn.setText(resources.getString(R.string.gallery_refresh_btn_ja));
			refreshingText.setText(resources.getString(R.string.gallery_refreshing_text_ja));
			mLoadingView.setPadding(
					mLoadingView.getPaddingLeft(),
					(int) context.getResources().getDimension(R.dimen.refresh_views_padding_top_ja),
					mLoadingView.getPaddingRight(),
					mLoadingView.getPaddingBottom());
			mRetryView.setPadding(
					mRetryView.getPaddingLeft(),
					(int) context.getResources().getDimension(R.dimen.refresh_views_padding_top_ja),
					mRetryView.getPaddingRight(),
					mRetryView.getPaddingBottom());
		} else {
			guess.setText(resources.getString(R.string.gallery_list_text_guess));
			retryTip.setText(resources.getString(R.string.gallery_refresh_text));
			mRefreshBtn.setText(resources.getString(R.string.gallery_refresh_btn));
			refreshingText.setText(resources.getString(R.string.gallery_refreshing_text));
			mLoadingView.setPadding(
					mLoadingView.getPaddingLeft(),
					(int) context.getResources().getDimension(R.dimen.refresh_views_padding_top),
					mLoadingView.getPaddingRight(),
					mLoadingView.getPaddingBottom());
			mRetryView.setPadding(
					mRetryView.getPaddingLeft(),
					(int) context.getResources().getDimension(R.dimen.refresh_views_padding_top),
					mRetryView.getPaddingRight(),
					mRetryView.getPaddingBottom());
		}
		return parentView;
	}

	public void updateListViewStatus(int status) {
		// LOADING sets refreshing and shows only the loading view. RETRY clears it and shows only
		// the retry view. PRIMARY clears it and hides both, so the list is visible. Any other
		// value throws IllegalArgumentException.
		switch (status) {
			case TabViewPage.STATUS_LOADING:
				setRefreshing(true);
				updateRefreshingStatus(View.GONE, View.VISIBLE);
				break;
			case TabViewPage.STATUS_RETRY:
				setRefreshing(false);
				updateRefreshingStatus(View.VISIBLE, View.GONE);
				break;
			case TabViewPage.STATUS_PRIMARY:
				setRefreshing(false);
				updateRefreshingStatus(View.GONE, View.GONE);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		if (mListView != null) {
			mListView.setOnItemClickListener(listener);
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		if (mListView != null) {
			mListView.setOnScrollListener(listener);
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Only the flag changes here; the visibility of the status views is left as it is.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	private void updateRefreshingStatus(int retryVisibility, int loadingVisibility) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(loadingVisibility);
		}

		if (mRetryView != null) {
			mRetryView.setVisibility(retryVisibility);
		}
	}

	public void updateRefreshingStatusDelay(int delayTime) {
		// After delayTime ms on the main thread, the page is switched to STATUS_RETRY if it still
		// exists.
		mHandler.postDelayed(new RefreshRunnable(this), delayTime);
	}

	public static class RefreshRunnable implements Runnable {

		/**
		 * Held weakly so a pending post does not keep the page alive; if the page has been
		 * collected, run does nothing.
		 */
		WeakReference<TabViewPage> mPageRef;

		public RefreshRunnable(TabViewPage page) {
			mPageRef = new WeakReference<TabViewPage>(page);
		}

		@Override
		public void run() {
			TabViewPage page = mPageRef.get();
			if (page != null) {
				page.updateListViewStatus(TabViewPage.STATUS_RETRY);
			}
		}
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the refresh button id forwards to onRefresh; other views sharing this listener
			// are ignored.
			if (v.getId() == R.id.refresh_btn) {
				if (mOnClickCallback != null) {
					mOnClickCallback.onRefresh();
				}
			}
		}
	};

	public ListView getListView() {
		return mListView;
	}

	/**
	 * listview view click callback
	 */
	public interface OnClickCallback {

		/**
		 * Invoked from the retry button's click listener in this class.
		 */
		void onRefresh();

		void onListViewItemClick(JSONObject item, int position);

		void onHeaderViewClick();

	}

}
