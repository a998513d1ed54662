/*
 * Fetches the minimum supported keyboard version from the server and stores it in shared
 * preferences. checkSupportVersion submits CheckVersionRunnable to the worker pool, which builds
 * an HTTP-to-JSON-array fetcher chain and reads app_version from the first array element. It then
 * posts SaveSupportVersionRunnable to the main looper, which writes the preference. The static
 * check path uses neither a provider instance nor its observers.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.UrlConstant;
import com.talrabex.android.input.simeji.theme.common.data.converter.ServerJsonConverter;
import com.talrabex.android.input.simeji.theme.common.data.converter.String2JSONArrayConverter;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.HttpFetcher;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class GallerySupportVersionProvider extends AbstractDataProvider<JSONArray> {

    public GallerySupportVersionProvider() {
        setAsync(false);
    }

    private static DataFetcher<JSONArray> buildSupportVersionFetcher() {
        // The app's package name is appended to the support-version base address with no separator
        // added.
        String url = UrlConstant.SUPPORT_VERSION_URL + App.instance.getPackageName();
        return new String2JSONArrayConverter(new ServerJsonConverter(new HttpFetcher(url)));
    }

    /**
     * Hands the worker the application context, held by a weak reference.
     */
    public synchronized static void checkSupportVersion(Context context) {
        WorkerThreadPool.getInstance().execute(new CheckVersionRunnable(context.getApplicationContext()), true);
    }

    public static class SaveSupportVersionRunnable implements Runnable {
        private WeakReference<Context> mContextRef;
        private int mSupportVersion;

        public SaveSupportVersionRunnable(Context context, int supportVersion) {
            mContextRef = new WeakReference<>(context);
            mSupportVersion = supportVersion;
        }

        @Override
        public void run() {
            if (mContextRef.get() != null) {
                Context context = mContextRef.get().getApplicationContext();
                // Writes only when the value differs from the stored one, whose default is 0. For
                // example, stored 10 and fetched 12 saves 12. An element without app_version
                // yields 0, so if nothing was stored before, nothing is written.
                if (mSupportVersion != CommonSharePreference.getInt(context, Constants.KEY_SUPPORT_KEYBOARD_MIN_VERSION, 0)) {
                    CommonSharePreference.saveInt(context, Constants.KEY_SUPPORT_KEYBOARD_MIN_VERSION, mSupportVersion);
                }
            }
        }
    }

    public static class CheckVersionRunnable implements Runnable {
        private WeakReference<Context> mContextRef;

        public CheckVersionRunnable(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // If the context reference has been cleared, nothing is fetched. A null or empty
            // array, or a first element that is not an object, also ends the check with no change.
            if (mContextRef.get() != null) {
                Context context = mContextRef.get().getApplicationContext();
                DataFetcher<JSONArray> fetcher = buildSupportVersionFetcher();
                JSONArray json = fetcher.fetch();
                if (json != null && json.length() > 0) {
                    JSONObject obj = json.optJSONObject(0);
                    if (obj != null) {
                        int supportVersion = obj.optInt("app_version", 0);
                        // Saving runs on the main looper rather than on this worker thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new SaveSupportVersionRunnable(context, supportVersion));
                    }
                }
            }
        }
    }

}
