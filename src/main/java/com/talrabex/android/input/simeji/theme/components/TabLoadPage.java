/*
 * Base for a tab page that loads a paged JSON list of packages from a data provider and handles
 * taps on its entries. onCreateView builds the TabViewPage and adapter through subclass hooks.
 * Attaching the view registers the observer, clears the data and requests page 1. Detaching
 * unregisters and drops the provider. Each provider callback appends filtered items, advances the
 * page counter and switches the view between loading, list and a delayed retry state. A tap
 * launches an installed package through the header listener or starts a store or direct APK
 * download.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;
import com.talrabex.android.input.simeji.theme.common.data.provider.TabDataProvider;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.template.DownloadManager;
import com.talrabex.android.input.simeji.theme.template.OnClickMainHeaderViewListener;
import com.talrabex.android.input.simeji.theme.template.StartDownloadCallback;
import com.talrabex.android.input.simeji.theme.widget.GPDialog;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.MD5Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabLoadPage implements View.OnAttachStateChangeListener, TabViewPage.OnClickCallback {

	private Context mContext;
	/**
	 * Delay in milliseconds before an empty result replaces the loading view with the retry view.
	 */
	public static final int REFRESHING_TIME = 3000;
	/**
	 * Package most recently launched through onListViewItemClick; it is static, so all instances
	 * share it.
	 */
	public static String sAppliedPackage = null;
	private TabViewPage mViewPage;

	/**
	 * Items gathered across all pages loaded since the last attach; each attach replaces it with
	 * an empty array.
	 */
	private JSONArray mOnlineData;

	private StartDownloadCallback mStartDownloadCallback;
	private OnClickMainHeaderViewListener mListener;

	private TabDataProvider mProvider;

	/**
	 * mCurrentPage counts pages already received and mTotalPage comes from the last response;
	 * refresh stops asking once they meet.
	 */
	private int mTotalPage = 1;
	private int mCurrentPage = 0;

	private TabListViewAdapter mAdapter;

	public TabLoadPage(Context context, StartDownloadCallback startDownloadCallback, final OnClickMainHeaderViewListener listener) {
		mContext = context;
		mStartDownloadCallback = startDownloadCallback;
		mListener = listener;
	}

	@Override
	public void onViewAttachedToWindow(View view) {
		// A fresh provider is fetched after each detach, because detaching sets mProvider to null.
		if (mProvider == null) {
			mProvider = getTabDataProvider();
		}
		mProvider.registerDataObserver(mOnlineObserver);
		// Resetting the counter and the data makes every attach reload from page 1 instead of
		// appending to old items.
		mCurrentPage = 0;
		mOnlineData = new JSONArray();
		if (mAdapter != null) {
			mAdapter.setData(mOnlineData);
			mAdapter.notifyDataSetChanged();
		}
		if (mViewPage != null) {
			refresh();
			mViewPage.updateListViewStatus(TabViewPage.STATUS_LOADING);
		}
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		if (mProvider != null) {
			mProvider.unregisterDataObserver(mOnlineObserver);
			mProvider = null;
		}
	}

	public View onCreateView() {
		mViewPage = new TabViewPage();
		mAdapter = getTabListViewAdapter();
		View view = getTabView(mViewPage, mAdapter);
		// Loading is driven by attach events, so nothing is requested until the returned view is
		// in a window.
		view.addOnAttachStateChangeListener(this);

		return view;
	}

	protected void updateListViewStatus(final int status) {
		if (mViewPage != null) {
			mViewPage.updateListViewStatus(status);
		}
	}

	protected abstract TabDataProvider getTabDataProvider();

	protected abstract TabListViewAdapter getTabListViewAdapter();

	protected abstract View getTabView(TabViewPage viewPage, TabListViewAdapter adapter);

	private final DataObserver<JSONObject> mOnlineObserver = new DataObserver<JSONObject>() {
		@Override
		public void onDataChanged(JSONObject jsonObject) {
			if (jsonObject != null) {
				// total_page defaults to 1, so a response without it allows no page beyond the
				// first.
				mTotalPage = jsonObject.optInt("total_page", 1);
				JSONArray list = jsonObject.optJSONArray("list");
				if (mAdapter != null && list != null) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.optJSONObject(i);
						if (item != null) {
							String itemPkg = item.optString("package", null);
							String pkg = mContext.getPackageName();
							// Entries with no package name, or naming this app's own package, are
							// dropped.
							if (!TextUtils.isEmpty(itemPkg) && !itemPkg.equals(pkg)) {
								mOnlineData.put(item);
							}
						}
					}
					mAdapter.setData(mOnlineData);
					// The counter advances only when a list arrived and an adapter exists, so a
					// list-less response makes the next refresh ask for the same page again.
					mCurrentPage++;
				}
			}
			if (mViewPage != null) {
				// With nothing to show, the refreshing flag stays set for REFRESHING_TIME ms,
				// which also blocks refresh, and then the view flips to retry; any data shows the
				// list at once.
				if (mOnlineData == null || mOnlineData.length() == 0) {
					mViewPage.updateRefreshingStatusDelay(REFRESHING_TIME);
				} else {
					mViewPage.updateListViewStatus(TabViewPage.STATUS_PRIMARY);
				}
			}
		}
	};

	public void refresh() {
		// Skips the request while one is in flight or once all pages are in; e.g. after page 2 of
		// 2 arrives, mCurrentPage is 2 and 2 < 2 fails.
		if (mProvider != null && mViewPage != null && !mViewPage.isRefreshing() && mCurrentPage < mTotalPage) {
			mViewPage.setRefreshing(true);
			mViewPage.updateListViewStatus(TabViewPage.STATUS_LOADING);
			mProvider.refreshData(mCurrentPage + 1);
		}
	}

	protected Context getContext() {
		return mContext;
	}

    public void notifyDatasetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * @return listview item height total
	 */
	public int getListViewContentHeight() {
		// Sums the heights of freshly built rows measured with unspecified constraints (0, 0). The
		// list header is not one of the adapter's rows. The result is 0 when the adapter, view
		// page or list is missing.
		int totalHeight = 0;
		if (mAdapter != null && mViewPage != null && mViewPage.getListView() != null)
		{	
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View listItem = mAdapter.getView(i, null, mViewPage.getListView());
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
		
			}
		}
		return totalHeight;
	}

	@Override
	public void onListViewItemClick(JSONObject item, int position) {
		final Context selfContext = getContext();
		if (selfContext == null) {
			return;
		}
		final String packageName = item.optString("package", null);
		final int downloadType = item.optInt("download_type", 0);
		final int newVersion = item.optInt("apk_version", 0);
		final int curVersion = Utils.getPackageVersionCode(getContext(), packageName);

		if (!TextUtils.isEmpty(packageName)) {
			StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_GALLERY_LIST_ITEM_CLICK, packageName);
			// Installed packages with download_type 0, or type 1 at or above apk_version, are
			// launched; everything else downloads. E.g. type 1 installed at version 3 with
			// apk_version 5 gives 3 >= 5 false, so it downloads.
			if (!Utils.checkPackageInstalled(getContext(), packageName)
					|| !(downloadType == 0 || downloadType == 1 && curVersion >= newVersion)) {
				String referrer = "referrer=" + getContext().getPackageName();
				if (downloadType == 0) {
					// Type 0 goes to the store, through a dialog unless Constants.INPUT_TYPE_JA is
					// set, in which case it jumps there directly.
					if (!Constants.INPUT_TYPE_JA) {
						new GPDialog(mContext, packageName, referrer).show();
					} else {
						DownloadUtil.jumpToGooglePlay(getContext(), packageName, referrer);
					}
				} else {
					DownloadManager.DownloadMetaData metaData = new DownloadManager.DownloadMetaData();
					metaData.appName = item.optString("title", "");
					metaData.packageName = item.optString("package", "");
					metaData.previewImgUrl = item.optString("apk_pop_img", "");
					metaData.downloadUrl = item.optString("apk", "");
					File tmpDir = ExternalStrageUtil.getExternalFilesDir(selfContext, ExternalStrageUtil.TEMP_DIR);
					// The file name is the MD5 string of the APK URL, so the same URL always maps
					// to the same temp path.
					String md5Path = MD5Utils.getMD5String(item.optString("apk", ""));
					metaData.localPath = tmpDir.getAbsolutePath() + "/" + md5Path + ".apk";
					metaData.status = DownloadManager.STATUS_DOWNLOADING;
					mStartDownloadCallback.onStartDownloadCallback(metaData);
				}
				StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_DOWNLOAD_OTHER_EXT_APK, packageName);
			} else {
				Context context = null;
				try {
					// If the package cannot be resolved, the exception is only printed and the
					// listener is not called, but the launch event below is still recorded.
					context = getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					if (mListener != null) {
						sAppliedPackage = packageName;
						mListener.onMainHeaderViewClick(context);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_LAUNCH_OTHER_EXT_APK, packageName);
			}
		}
	}

	public void setPackageStateImg(JSONObject item, ImageView image) {
		String packageName = item.optString("package", null);
		// Checked in order: no package shows download, applied wins over merely installed,
		// installed shows apply, anything else shows download.
		if (TextUtils.isEmpty(packageName)) {
			image.setImageResource(R.drawable.img_download);
		} else if (isPackageApplied(packageName)) {
			image.setImageResource(R.drawable.img_applied);
		} else if (Utils.checkPackageInstalled(mContext, packageName)) {
			image.setImageResource(R.drawable.img_apply);
		} else {
			image.setImageResource(R.drawable.img_download);
		}
	}

	public abstract void addAppliedPackage(String packageName);

	// for check applied
	public abstract boolean isPackageApplied(String packageName);
}
