/*
 * Dialog asking whether to continue an interrupted download, naming the app in its text. Both
 * buttons only pass the choice to the callback; the dialog does not close itself, and closing is
 * left to the callback.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;

public class ResumeDownloadDialog extends Dialog {

    private TextView mCancel;
    private TextView mResume;

    /**
     * One listener serves both buttons and tells them apart by view id: cancel passes false,
     * resume passes true.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    if (mCallback != null) {
                        mCallback.isResumeDownload(false);
                    }
                    break;
                case R.id.resume:
                    if (mCallback != null) {
                        mCallback.isResumeDownload(true);
                    }
                    break;
            }
        }
    };
    private TextView mDescText;

    public ResumeDownloadDialog(Context context, ResumeDownloadCallback callback, DownloadManager.DownloadMetaData metaData) {
        super(context, R.style.NoTitlePopupDialog);
        setContentView(R.layout.layout_resume_download_dialog);
        mCancel = (TextView) findViewById(R.id.cancel);
        mResume = (TextView) findViewById(R.id.resume);
        mCancel.setOnClickListener(mOnClickListener);
        mResume.setOnClickListener(mOnClickListener);
        this.mCallback = callback;
        mDescText = (TextView) findViewById(R.id.resume_text);
        String text = getContext().getResources().getString(R.string.resume_download_text);
        // Puts the download's app name into the resource text in place of its placeholder.
        text = replaceString(text, metaData.appName);
        mDescText.setText(text);
    }

    private ResumeDownloadCallback mCallback;

    public interface ResumeDownloadCallback {
        void isResumeDownload(boolean resume);
    }

    /**
     * Replaces only the first "XXX"; for example, "Resume XXX?" with "Foo" gives "Resume Foo?".
     * The template comes back unchanged if insertStr is empty or null, or if it has no
     * placeholder.
     */
    public String replaceString(String template, String insertStr) {
        String oldStr = "XXX";
        String newStr = template;
        if (!TextUtils.isEmpty(insertStr) && template.contains(oldStr)) {
            int startLocation = template.indexOf(oldStr);
            newStr = template.substring(0, startLocation) + insertStr + template.substring(startLocation + oldStr.length(), template.length());
        }
        return newStr;
    }
}
