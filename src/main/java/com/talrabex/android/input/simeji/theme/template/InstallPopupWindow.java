/*
 * Shows a full-screen dialog that prompts the user to install or update the keyboard app. The
 * constructor builds the whole view at once. It sets the supplied image, then picks texts by
 * Constants.INPUT_TYPE_JA. For other locales it also checks whether the keyboard package is
 * installed, then either fills the app name into the update text or bolds words in the install
 * text. Both buttons log a statistic event and dismiss the dialog; the install button first starts
 * the keyboard download.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class InstallPopupWindow extends Dialog {
    private ImageView mActionNo;

    private ImageView mImageView;

    private Button mActionInstall;

    /**
     * One listener serves both buttons and dispatches on view id; clicks from any other view fall
     * through and do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_no: {
                    StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_NO_INSTALL_SIMEJI_KEYBOARD);
                    dismiss();
                    break;
                }
                case R.id.action_install: {
                    StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_INSTALL_SIMEJI_KEYBOARD);
                    DownloadUtil.downloadSimejiKeyboardFromGP(getContext());
                    dismiss();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    public InstallPopupWindow(Context context, int imgRes, String appName) {
        // NoTitleDialog style removes the title bar; init adds all content during construction, so
        // the dialog is complete before show is called.
        super(context, R.style.NoTitleDialog);
        init(imgRes, appName);
    }

    private void init(int imgRes, String appName) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_install_popup, null);

        mActionNo = (ImageView) view.findViewById(R.id.action_no);
        mActionInstall = (Button) view.findViewById(R.id.action_install);
        mActionNo.setOnClickListener(mOnClickListener);
        mActionInstall.setOnClickListener(mOnClickListener);
        mImageView = (ImageView) view.findViewById(R.id.install_popup_img);

        TextView titleTextView = (TextView) view.findViewById(R.id.text_title);
        TextView descTextView = (TextView) view.findViewById(R.id.text_desc);

        Resources resources = getContext().getResources();
        mImageView.setImageDrawable(resources.getDrawable(imgRes));

        if(Constants.INPUT_TYPE_JA) {
            titleTextView.setText(resources.getString(R.string.install_popup_window_title_ja));
            descTextView.setText(resources.getString(R.string.install_popup_window_desc_ja));
            mActionInstall.setText(resources.getString(R.string.install_popup_window_text_install_ja));

            // The Japanese variant drops the vertical margins around the image; the params object
            // is edited in place and takes effect at the next layout pass.
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.img_container);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
        } else {
            titleTextView.setText(resources.getString(R.string.install_popup_window_title));
            // If the keyboard package is installed, the update text is shown with appName in place
            // of XXX plus an emoji suffix; otherwise the install text with bold keywords is used.
            if (Utils.checkPackageInstalled(
                    getContext(), Constants.SIMEJI_PACKAGE_NAME)) {
                String descStr = resources.getString(R.string.update_popup_window_desc);
                String emoji = "\ud83d\ude01\u263a\ufe0f";
                descStr = replaceString(descStr,
                        appName, emoji);
                // replaceString returns null when the resource lacks XXX, and the view then shows
                // no text.
                descTextView.setText(descStr);
            } else {
                String descStr = resources.getString(R.string.install_popup_window_desc);
                descTextView.setText(getRichText(descStr));
            }
            mActionInstall.setText(resources.getString(R.string.install_popup_window_text_install));
        }
        // -1 is MATCH_PARENT, so the content fills the dialog window in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        addContentView(view, params);
    }

    /**
     * Bolds the first occurrence of each of emojis, stickers and themes. Each word must appear in
     * descStr, because indexOf gives -1 for a missing word and setSpan rejects that range.
     */
    private SpannableString getRichText(String descStr) {
        SpannableString spannableString = new SpannableString(descStr);
        String emoji = "emojis";
        String sticker = "stickers";
        String theme = "themes";
        int startIndexEmoji = descStr.indexOf(emoji);
        int startIndexSticker = descStr.indexOf(sticker);
        int startIndexTheme = descStr.indexOf(theme);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndexEmoji, startIndexEmoji + emoji.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndexSticker, startIndexSticker + sticker.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndexTheme, startIndexTheme + theme.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Replaces only the first XXX: "Get XXX now" with appName "Pop" and emoji "E" yields "Get Pop
     * now E". Returns null when XXX is absent, and appends the space and emoji only for a
     * non-empty emoji.
     */
    public String replaceString(String descStr, String appName, String emoji) {
        String MATCHER = "XXX";
        if (descStr.contains(MATCHER)) {
            int index = descStr.indexOf(MATCHER);
            StringBuilder builder = new StringBuilder();
            String prefix = descStr.substring(0, index);
            builder.append(prefix);
            builder.append(appName);
            String postfix = descStr.substring(index + MATCHER.length(),
                    descStr.length());
            builder.append(postfix);
            if (!TextUtils.isEmpty(emoji)) {
                builder.append(" ");
                builder.append(emoji);
            }
            return builder.toString();
        }
        return null;
    }
}
