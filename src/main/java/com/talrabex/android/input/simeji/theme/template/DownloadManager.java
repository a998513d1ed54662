/*
 * Keeps one app download record in a lazily created singleton, persisted as JSON under one
 * shared-preference key, and runs the network download for it. startDownload starts fresh when no
 * pending record exists, deleting the old file. For a pending record with a matching URL it either
 * reuses the finished file or downloads again. Progress and failure from the network callback go
 * to the single registered listener. Callers persist status changes with saveDownloadMetaData, and
 * resetDownloadManager cancels, forgets and clears the record.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.network.NetworkUtils.DownloadCallback;
import com.baidu.simeji.common.network.NetworkUtils.DownloadInfo;
import com.baidu.simeji.common.util.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    /**
     * Preference key for the JSON record; reset stores an empty string, which loads as no saved
     * data.
     */
    private static final String SP_KEY_META_DATA = "sp_key_dm_meta_data";
    private static final String KEY_APP_NAME = "dm_key_app_name";
    private static final String KEY_DOWNLOAD_URL = "dm_key_download_url";
    private static final String KEY_LOCAL_PATH = "dm_key_local_path";
    private static final String KEY_PACKAGE_NAME = "dm_key_package_name";
    private static final String KEY_PREVIEW_IMG_URL = "dm_key_preview_img_url";
    private static final String KEY_STATUS = "dm_key_status";

    /**
     * Status values kept in the record; a stored record without a status reads back as
     * DOWNLOADING.
     */
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_DOWNLOAD_SUCCESS = 1;
    public static final int STATUS_INSTALL_SUCCESS = 2;
    public static final int STATUS_DOWNLOAD_ERROR = 3;

    private static DownloadManager sInstance;

    private DownloadMetaData mDownloadMetaData;

    private DownloadInfo mDownloadInfo;

    private DownloadProgressListener mDownloadProgressListener;

    /**
     * The saved record is read once, when the singleton is first requested.
     */
    private DownloadManager() {
        loadDownloadMetaData();
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }

        return sInstance;
    }

    /**
     * After loading, this is an empty record rather than null when nothing is saved. It is null if
     * App.instance was null at creation, and after resetDownloadManager.
     */
    public DownloadMetaData getMetaData() {
        return mDownloadMetaData;
    }

    // retrieve download meta data
    private void loadDownloadMetaData() {
        //retrieve from SP
        Context context = App.instance;
        if (context != null) {
            mDownloadMetaData = new DownloadMetaData();
            String data = CommonSharePreference.getString(context, SP_KEY_META_DATA, null);
            // An absent or empty value leaves null strings and status 0, which
            // hasUnResolvedDownload treats as nothing pending.
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // JSONObject.put with a null value removes the key, so fields saved as null
                    // come back as null through this fallback.
                    mDownloadMetaData.appName = jsonObject.optString(KEY_APP_NAME, null);
                    mDownloadMetaData.downloadUrl = jsonObject.optString(KEY_DOWNLOAD_URL, null);
                    mDownloadMetaData.localPath = jsonObject.optString(KEY_LOCAL_PATH, null);
                    mDownloadMetaData.packageName = jsonObject.optString(KEY_PACKAGE_NAME, null);
                    mDownloadMetaData.previewImgUrl = jsonObject.optString(KEY_PREVIEW_IMG_URL, null);
                    mDownloadMetaData.status = jsonObject.optInt(KEY_STATUS, STATUS_DOWNLOADING);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // save download meta data
    public void saveDownloadMetaData(DownloadMetaData downloadMetaData) {
        //save to SP
        Context context = App.instance;
        if (context != null) {
            // Holds the caller's object itself, so later field changes by the caller appear here
            // even before the next save.
            mDownloadMetaData = downloadMetaData;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_APP_NAME, downloadMetaData.appName);
                jsonObject.put(KEY_DOWNLOAD_URL, downloadMetaData.downloadUrl);
                jsonObject.put(KEY_LOCAL_PATH, downloadMetaData.localPath);
                jsonObject.put(KEY_PACKAGE_NAME, downloadMetaData.packageName);
                jsonObject.put(KEY_PREVIEW_IMG_URL, downloadMetaData.previewImgUrl);
                jsonObject.put(KEY_STATUS, downloadMetaData.status);
                CommonSharePreference.saveString(context, SP_KEY_META_DATA, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There are three cases. With no pending record, a fresh download starts. A pending record
     * with the same download URL reuses the finished file or downloads again. A pending record for
     * a different URL is left alone, and nothing happens.
     */
    public void startDownload(DownloadMetaData metaData) {
        if (!hasUnResolvedDownload()) {
            // delete previous local path
            if (mDownloadMetaData != null && !TextUtils.isEmpty(mDownloadMetaData.localPath)) {
                // The old record is resolved or incomplete at this point, so its file is deleted
                // before a new download begins.
                File toDeleteFile = new File(mDownloadMetaData.localPath);
                FileUtils.delete(toDeleteFile);
            }

            // first start download
            mDownloadMetaData = metaData;
            // The new record is only in memory until saveDownloadMetaData is called, which
            // DownloadDialog does at 100 percent.
            mDownloadInfo = new DownloadInfo(null, mDownloadCallback);
            mDownloadInfo.link = metaData.downloadUrl;
            mDownloadInfo.path = metaData.localPath;
            mDownloadInfo.priority = true;
            NetworkUtils.asyncDownload(mDownloadInfo);
        } else if (mDownloadMetaData != null && mDownloadMetaData.equals(metaData)) {
            // has unresolved task
            if (mDownloadMetaData.status == STATUS_DOWNLOAD_SUCCESS) {
                // check local file exist or not and try install directly
                String localPath = mDownloadMetaData.localPath;
                File file = new File(localPath);
                if (file.exists()) {
                    // update ui
                    if (mDownloadProgressListener != null) {
                        // Reporting 100 makes the listener treat this as a completed download and
                        // install the existing file.
                        mDownloadProgressListener.onDownloadProgressUpdate(100);
                    }
                } else {
                    // A new DownloadInfo is built because only the record is persisted, so
                    // mDownloadInfo may be null after a process restart.
                    mDownloadInfo = new DownloadInfo(null, mDownloadCallback);
                    mDownloadInfo.link = metaData.downloadUrl;
                    mDownloadInfo.path = metaData.localPath;
                    mDownloadInfo.priority = true;
                    NetworkUtils.asyncDownload(mDownloadInfo);
                }
            } else {
                // resume to download
                mDownloadInfo = new DownloadInfo(null, mDownloadCallback);
                mDownloadInfo.link = metaData.downloadUrl;
                mDownloadInfo.path = metaData.localPath;
                mDownloadInfo.priority = true;
                NetworkUtils.asyncDownload(mDownloadInfo);
            }
        }
    }

    /**
     * Requeues the last DownloadInfo; does nothing if none was built in this process or since the
     * last reset.
     */
    public void resumeDownload() {
        if (mDownloadInfo != null) {
            NetworkUtils.asyncDownload(mDownloadInfo);
        }
    }

    public void resetDownloadManager() {
        // Cancelling must come before mDownloadInfo is cleared, or no handle would remain to
        // cancel.
        cancelDownload();
        mDownloadInfo = null;
        mDownloadMetaData = null;
        //clear saved data
        if (App.instance != null) {
            CommonSharePreference.saveString(App.instance, SP_KEY_META_DATA, "");
        }
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        mDownloadProgressListener = listener;
    }

    /**
     * A record is pending when URL, local path and package name are all set and install success is
     * not recorded; DOWNLOAD_ERROR records count as pending.
     */
    public boolean hasUnResolvedDownload() {
        return mDownloadMetaData != null && !TextUtils.isEmpty(mDownloadMetaData.downloadUrl)
                && !TextUtils.isEmpty(mDownloadMetaData.localPath)
                && !TextUtils.isEmpty(mDownloadMetaData.packageName)
                && mDownloadMetaData.status != STATUS_INSTALL_SUCCESS;
    }

    /**
     * Only progress and failure reach the listener; pending, success and cancel events are not
     * forwarded.
     */
    private DownloadCallback mDownloadCallback = new DownloadCallback() {
        @Override
        public void onPending(DownloadInfo info) {
        }

        @Override
        public void onSuccess(DownloadInfo info) {
        }

        @Override
        public void onFailed(DownloadInfo downloadInfo) {
            // update Dialog
            if (mDownloadProgressListener != null) {
                // -1 is the failure signal DownloadDialog checks for.
                mDownloadProgressListener.onDownloadProgressUpdate(-1);
            }
        }

        @Override
        public void onCanceled(DownloadInfo info) {

        }

        @Override
        public void onDownloading(DownloadInfo info, double value) {
            // update Dialog
            if (mDownloadProgressListener != null) {
                // The value is forwarded unchanged; DownloadDialog reads it as a percentage.
                mDownloadProgressListener.onDownloadProgressUpdate(value);
            }
        }
    };

    private void cancelDownload() {
        if (mDownloadInfo != null) {
            NetworkUtils.cancelDownload(mDownloadInfo);
        }
    }

    /**
     * One callback carries progress in percent, or -1 on failure.
     */
    public interface DownloadProgressListener {
        void onDownloadProgressUpdate(double percentage);
    }

    public static class DownloadMetaData {
        public String appName;
        public String downloadUrl;
        public String localPath;
        public String packageName;
        public String previewImgUrl;
        public int status;

        /**
         * Overloads rather than overrides Object.equals, so equals(Object) and collections do not
         * use it. Two records match when the other's download URL is non-null and equal to this
         * one's.
         */
        public boolean equals(DownloadMetaData otherMetaData) {
            return otherMetaData != null && otherMetaData.downloadUrl != null
                    && otherMetaData.downloadUrl.equals(this.downloadUrl);
        }
    }
}
