/*
 * Posts {"longUrl": ...} as JSON to the shortener, reads "id" from the answer and stores it in the
 * preferences, where the static getters read it back. run does the network call on whatever thread
 * runs it. Nothing is stored when the call fails or the answer lacks an id, so an earlier short
 * link stays and isShortenUrlExists keeps its old answer.
 */
package com.talrabex.android.input.simeji.theme.common.data.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.UrlConstant;
import com.baidu.simeji.common.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the URL shortener for a short link to the long one and keeps it for sharing.
 */
public class ShortenUrlExecutor implements Runnable {
    private final String mLongUrl;

    public ShortenUrlExecutor(String longUrl) {
        mLongUrl = longUrl;
    }

    public static String getShareLongUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static boolean isShortenUrlExists(Context context) {
        return !TextUtils.isEmpty(getShortenUrl(context));
    }

    public static String getShortenUrl(Context context) {
        return CommonSharePreference.getString(context, Constants.KEY_SHARE_SHORTEN_URL, null);
    }

    @Override
    public void run() {
        try {
            JSONObject request = new JSONObject();
            request.put("longUrl", mLongUrl);
            String response = NetworkUtils.postJson(UrlConstant.SHORTEN_URL_SERVER, request.toString());
            if (response != null) {
                // A missing id gives null, which the empty check skips; an answer that is not JSON
                // throws and is caught below.
                String shortUrl = new JSONObject(response).optString("id", null);
                if (!TextUtils.isEmpty(shortUrl)) {
                    CommonSharePreference.saveString(App.instance, Constants.KEY_SHARE_SHORTEN_URL, shortUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
