/*
 * A dialog that shows an app's name and preview image and starts its download through the
 * DownloadManager singleton when the button is tapped. It then follows progress through
 * onDownloadProgressUpdate. At 100 it records download success, launches the installer if still
 * showing, and records install success. A value of -1 shows a failure toast and re-enables the
 * button. While a download runs, the dialog cannot be cancelled and the close icon does nothing.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DownloadDialog extends Dialog implements DownloadManager.DownloadProgressListener {
    /**
     * Scale of the progress bar; an integer progress equal to it counts as a finished download.
     */
    private static final int MAX_PROGRESS = 100;

    private Button mBtn;
    private ImageView mClose;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private SimpleDraweeView mPreviewImg;

    private DownloadManager.DownloadMetaData mDownloadMetaData;

    /**
     * True from the download click until a failure; while true, back-cancel and the close icon are
     * blocked. Success does not reset it.
     */
    private boolean mIsInstallClick;

    public DownloadDialog(Context context, DownloadManager.DownloadMetaData downloadMetaData) {
        super(context, R.style.NoTitlePopupDialog);

        setContentView(R.layout.layout_download_dialog);

        mBtn = (Button) findViewById(R.id.action_download);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(MAX_PROGRESS);
        mClose = (ImageView) findViewById(R.id.action_close);
        mBtn.setOnClickListener(mOnClickListener);
        mClose.setOnClickListener(mOnClickListener);

        mDownloadMetaData = downloadMetaData;

        mTitle = (TextView) findViewById(R.id.apk_name);
        mPreviewImg = (SimpleDraweeView) findViewById(R.id.preview_img);
        if (mDownloadMetaData != null) {
            mTitle.setText(mDownloadMetaData.appName);
            if (!TextUtils.isEmpty(downloadMetaData.previewImgUrl)) {
                mPreviewImg.setImageURI(Uri.parse(downloadMetaData.previewImgUrl));
            }
        }

        mIsInstallClick = false;
        // Starts cancelable, since mIsInstallClick was just set to false.
        setCancelable(!mIsInstallClick);
    }

    /**
     * true makes the button background transparent; false restores the normal button drawable.
     */
    public void setDownloadBtnBackground(boolean disable) {
        if (mBtn != null) {
            if (disable) {
                mBtn.setBackgroundColor(Color.TRANSPARENT);
            } else {
                mBtn.setBackgroundResource(R.drawable.gallery_list_button_background);
            }
        }
    }

    public void setBtnClickable(boolean canBeClick) {
        if (mBtn != null) {
            mBtn.setClickable(canBeClick);
        }
    }

    public void updateProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onDownloadProgressUpdate(double percentage) {
        // Truncates toward zero, so 99.9 shows as 99, and any value from 100.0 up to below 101.0
        // counts as complete.
        int value = (int) percentage;
        // -1 signals a failed download
        if (percentage == -1.0) {
            String fail = getContext().getResources().getString(R.string.apk_download_fail);
            Toast fail_toast = Toast.makeText(getContext(), fail, Toast.LENGTH_LONG);
            fail_toast.show();

            mIsInstallClick = false;
            setCancelable(!mIsInstallClick);
            setBtnClickable(true);
            setDownloadBtnBackground(false);
        } else {
            updateProgress(value);

            if (value == MAX_PROGRESS && mDownloadMetaData != null) {
                //update meta data
                mDownloadMetaData.status = DownloadManager.STATUS_DOWNLOAD_SUCCESS;
                // Persists the finished state first, so a later startDownload with the same URL
                // finds the file and reports 100 again instead of downloading.
                DownloadManager.getInstance().saveDownloadMetaData(mDownloadMetaData);

                // try to install apk
                if (isShowing()) {
                    String localPath = mDownloadMetaData.localPath;
                    Utils.installApp(getContext(), localPath);

                    //update meta data
                    mDownloadMetaData.status = DownloadManager.STATUS_INSTALL_SUCCESS;
                    // Install success is recorded right after the installer is launched;
                    // AppInstallReceiver acts only on this status.
                    DownloadManager.getInstance().saveDownloadMetaData(mDownloadMetaData);
                }
            }
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_download:
                    mIsInstallClick = true;
                    setCancelable(!mIsInstallClick);
                    setDownloadBtnBackground(true);
                    setBtnClickable(false);

                    // The manager keeps a single listener, so registering here replaces any
                    // earlier dialog as the progress receiver.
                    DownloadManager.getInstance().setDownloadProgressListener(
                            DownloadDialog.this);
                    DownloadManager.getInstance().startDownload(mDownloadMetaData);
                    break;
                case R.id.action_close:
                    // Close works only before a download starts, and it also clears the saved
                    // record.
                    if (!mIsInstallClick) {
                        DownloadManager.getInstance().resetDownloadManager();
                        dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
