/*
 * Opens a no-title dialog with one button per sharing app. Each button records a statistics event
 * and passes the app's package to ShareViewController. One listener serves every button and the
 * whole content view, and any click closes the dialog once its share, if any, has been started.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.components.ShareViewController;

public class StickerSharePopupWindow extends Dialog {

    private Context mContext;

    public StickerSharePopupWindow(Context context) {
        super(context, R.style.NoTitleDialog);
        mContext = context;
        init();
    }

    private void init() {
        // The layout is inflated without a parent, and the fill-both params are given when it is
        // added as dialog content.
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View shareView = li.inflate(R.layout.dialog_sticker_share_popup, null);
        ShareViewController.setShareItemClickListener(shareView, mOnClickListener);
        String itemId = "apk_banner_preview";
        // The preview image is looked up by name in this context's package. getIdentifier returns
        // 0 when no such drawable exists, and then the layout's default image stays.
        int imgDrawable = mContext.getResources().getIdentifier(itemId, "drawable",
                mContext.getPackageName());
        if (imgDrawable > 0) {
            ImageView imageView = (ImageView) shareView.findViewById(R.id.popup_img);
            imageView.setImageResource(imgDrawable);
        }
        // Clicks on the root view fall to the default case below, so tapping outside the buttons
        // only closes the dialog.
        shareView.setOnClickListener(mOnClickListener);
        LinearLayout.LayoutParams lpWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(shareView, lpWrap);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // The event is logged before each share so it is recorded even if starting the share fails
        // to open anything.
        public void onClick(View v) {
            Context context = StickerSharePopupWindow.this.getContext();
            switch (v.getId()) {
                case R.id.share_fb:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_FACEBOOK);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_FACEBOOK);
                    break;
                case R.id.share_messenger:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_MESSENGER);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_MESSENGER);
                    break;
                case R.id.share_twitter:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_TWITTER);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_TWITTER);
                    break;
                case R.id.share_whatsapp:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_WHATSAPP);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_WHATSAPP);
                    break;
                case R.id.share_snapchat:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_SNAPCHAT);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_SNAPCHAT);
                    break;
                case R.id.share_ins:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_INSTAGRAM);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_INSTAGRAM);
                    break;
                case R.id.share_kik:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_KIK);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_KIK);
                    break;
                case R.id.share_skype_raider:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_SKYPE_RAIDER);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_SKYPE_RAIDER);
                    break;
                case R.id.share_skype_polaris:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, ShareViewController.PACKAGE_SKYPE_POLARIS);
                    ShareViewController.onShare(context, ShareViewController.PACKAGE_SKYPE_POLARIS);
                    break;
                // The generic share button logs an empty package label and passes null, so no
                // single target app is chosen.
                case R.id.share_sys:
                    StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_STICKER_SHARE_DIALOG_SHARE, "");
                    ShareViewController.onShare(context, null);
                    break;
                default:
                    break;
            }
            // Runs after every case, the default one included, so any click closes the dialog.
            StickerSharePopupWindow.this.dismiss();
        }
    };
}
