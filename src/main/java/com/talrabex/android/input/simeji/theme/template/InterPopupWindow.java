/*
 * Shows a dialog asking the user to download, update or activate the keyboard app. The wording
 * depends on the popup type passed to the constructor, with the type name filled in. The install
 * button logs an event and acts by type, then dismisses. The close button logs its own event and
 * dismisses, and any other click, including one on the dialog background, only dismisses.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class InterPopupWindow extends Dialog {
    private ImageView mActionNo;

    private ImageView mImageView;

    private Button mActionInstall;

    /**
     * Fills the XXX marker in the description; String.replace substitutes every occurrence.
     */
    private String mTypeName = "";

    public static final int TYPE_DOWNLOAD = 1;

    public static final int TYPE_SET_DEFAULT = 2;

    public static final int TYPE_UPDATE = 3;

    /**
     * One of the TYPE_ constants. Any other value, such as the default 0, keeps the layout's
     * texts, and the install button then only dismisses.
     */
    private int popupType = 0;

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
                    // SET_DEFAULT launches the installed keyboard with MainActivity's bundle,
                    // while UPDATE and DOWNLOAD both start the download and differ only in the
                    // event they log.
                    if (popupType == TYPE_SET_DEFAULT) {
                        Context context = v.getContext();
                        Bundle fromBundle = MainActivity.getBundle(context);
                        Utils.launchSimejiKeyboard(context, fromBundle);
                        StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_SET_DEFAULT);
                    } else if (popupType == TYPE_UPDATE) {
                        StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_ACTIVATE_CLICK_UPDATE);
                        DownloadUtil.downloadSimejiKeyboardFromGP(getContext());
                    } else if (popupType == TYPE_DOWNLOAD) {
                        StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_INSTALL_SIMEJI_KEYBOARD);
                        DownloadUtil.downloadSimejiKeyboardFromGP(getContext());
                    }
                    dismiss();
                    break;
                }
                // Reached by clicks on the root view, which gets this listener below; its id
                // matches neither button.
                default: {
                    dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Both fields must be set before initInternational, which reads them to choose the texts.
     */
    public InterPopupWindow(Context context, String typeName, int type) {
        super(context, R.style.NoTitleDialog);
        mTypeName = typeName;
        popupType = type;
        initInternational();
    }

    private void initInternational() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_install_popup_inter, null);

        mActionNo = (ImageView) view.findViewById(R.id.action_no);
        mActionInstall = (Button) view.findViewById(R.id.action_install);
        mActionNo.setOnClickListener(mOnClickListener);
        mActionInstall.setOnClickListener(mOnClickListener);
        mImageView = (ImageView) view.findViewById(R.id.install_popup_img);

        TextView descTextView = (TextView) view.findViewById(R.id.text_desc);

        Resources resources = getContext().getResources();
        mImageView.setImageDrawable(resources.getDrawable(R.drawable.install_popup_window_img));

        switch (popupType) {
            case TYPE_SET_DEFAULT: {
                String descStr = "This XXX supports only Facemoji Keyboard. Switch to Facemoji Keyboard now.";
                // For example, typeName "theme" turns "This XXX supports" into "This theme
                // supports".
                descStr = descStr.replace("XXX", mTypeName);
                mActionInstall.setText("Active Now");
                descTextView.setText(descStr);
                break;
            }
            case TYPE_UPDATE: {
                String descStr = "Your Facemoji Keyboard is too old. Please download the newest version to activate this XXX .";
                descStr = descStr.replace("XXX", mTypeName);
                mActionInstall.setText("Update Now");
                descTextView.setText(descStr);
                break;
            }
            case TYPE_DOWNLOAD: {
                String descStr = "This XXX supports only Facemoji Keyboard. Download Facemoji to activate it now.";
                descStr = descStr.replace("XXX", mTypeName);
                descTextView.setText(descStr);
                mActionInstall.setText("Download");
                break;
            }
            default: {
                break;
            }
        }
        // Gives the root view the shared listener, so tapping outside the two buttons closes the
        // dialog.
        view.setOnClickListener(mOnClickListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        addContentView(view, params);
    }
}
