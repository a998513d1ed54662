/*
 * Handles a broadcast whose data URI names a package. If that package matches the one in the
 * DownloadManager record, and the record's status is install success, it logs a statistic event
 * with this app's package name and clears the stored download record.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.common.statistic.StatisticConstant;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // For a URI like package:x.y, the scheme-specific part is x.y, the bare package name.
        String packageName = uri.getSchemeSpecificPart();

        DownloadManager.DownloadMetaData data = DownloadManager.getInstance().getMetaData();
        if (data != null && data.status == DownloadManager.STATUS_INSTALL_SUCCESS) {
            String targetPackageName = data.packageName;
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(targetPackageName) && packageName.equals(targetPackageName)) {
                StatisticUtil.onEvent(StatisticConstant.RepeatConstant.EVENT_APK_GP_DOWNLOAD_SOURCE, context.getPackageName());
                //reset download manager
                DownloadManager.getInstance().resetDownloadManager();
            }
        }
    }
}
