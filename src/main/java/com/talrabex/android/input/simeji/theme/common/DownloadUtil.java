package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadUtil {

    public static void downloadSimejiKeyboardFromGP(Context context) {
        // The referrer passed is "referrer=" followed by this app's package name.
        jumpToGooglePlay(context, Constants.SIMEJI_PACKAGE_NAME, "referrer=" + context.getPackageName());
    }

    /**
     * Opens the package's page in Google Play, in the store app when there is one, else in the browser.
     */
    public static void jumpToGooglePlay(Context context, String packageName, String referrer) {
        String query = "details?id=" + packageName + "&" + referrer;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        // When no activity handles market: links, the same query opens as the Play web page
        // instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
        }
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
