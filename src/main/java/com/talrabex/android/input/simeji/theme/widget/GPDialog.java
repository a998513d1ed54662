/*
 * A dialog that offers a package for download. Close dismisses it. Download logs an event, opens
 * the store page for the package with the referrer, and dismisses. The show event is logged when
 * the dialog is constructed, not when it is displayed.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class GPDialog extends Dialog implements View.OnClickListener {

	public static final String STICKER_PACKAGE_PREFIX = "com.talrabex.android.input.simeji.global.sticker.";

	private Context mContext;
	private String mPackageName;
	private String mReferrer;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.dismiss();
			break;
		case R.id.download:
			StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_GPDIALOG_DOWNLOAD);
			DownloadUtil.jumpToGooglePlay(getContext(), mPackageName, mReferrer);
			this.dismiss();
			break;
		}
	}

	public GPDialog(Context context, String pkg, String referrer) {
		super(context, R.style.NoTitleDialog);
		mContext = context;
		mPackageName = pkg;
		mReferrer = referrer;
		View view = View.inflate(context, R.layout.dialog_gp, null);
		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.download).setOnClickListener(this);
		String des = "Get this theme for FREE on Google Play";
		// Uses contains, not startsWith, so the prefix matching anywhere in the name selects the
		// sticker wording. A null pkg throws here.
		if (pkg.contains(STICKER_PACKAGE_PREFIX)) {
			des = "Get this sticker for FREE on Google Play";
		}
		((TextView) view.findViewById(R.id.description)).setText(des);
		// The dialog can be dismissed with back or by touching outside it.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(view);
		StatisticUtil.onEvent(StatisticConstant.IncreaseConstant.EVENT_GPDIALOG_SHOW);
	}
}
