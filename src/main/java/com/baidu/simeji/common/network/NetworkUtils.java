/*
 * Wraps one shared OkHttp client for HTTP GETs and POSTs, background and blocking file downloads
 * with progress callbacks, traffic-record logging and upload, connectivity checks and cache entry
 * removal. Call init() once before any request, because it stores the InitInfo and builds the
 * static client that every request method uses. Asynchronous downloads share a lock-guarded task
 * list. Each DownloadTask reports its state by posting DownloadCallback calls to the main thread,
 * and the terminal callbacks take the task off the list. Traffic records are written to local
 * files, renamed from ".dat" to ".dat_" when an upload starts, and each file is deleted once its
 * upload succeeds.
 */
package com.baidu.simeji.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.FileUtils;
import com.baidu.simeji.common.util.MD5Utils;
import com.baidu.simeji.common.util.ProcessUtils;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import org.json.JSONObject;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Guards mDownloadTaskList. asyncDownload, cancelDownload and DownloadTask.remove all take the
     * write lock, so adding, cancelling and removing tasks never overlap.
     */
    private static final ReentrantReadWriteLock mDownloadLock = new ReentrantReadWriteLock();
    /**
     * Shared by saveTrafficStatistics and the ".dat" rename in postTrafficStatistics, so a record
     * is never appended to a file while that file is being renamed for upload.
     */
    private static final ReentrantReadWriteLock mStatisticsLock = new ReentrantReadWriteLock();
    /**
     * Holds the asynchronous tasks that have not finished. Membership uses DownloadTask.equals,
     * which compares link and path. Entries leave only through remove(), which runs from the
     * posted success, failure or cancel callbacks.
     */
    private static final List<DownloadTask> mDownloadTaskList = new ArrayList<>();
    /**
     * Stays null until init() runs. Every request goes through it, so any request made earlier
     * fails.
     */
    private static OkHttpClient sClient;
    /**
     * Configuration from init(). Its context, debug flag, traffic directory and user fields are
     * read throughout the class.
     */
    private static InitInfo mInitInfo;
    /**
     * Created only once and reused if init() runs again, so later clients share the same disk
     * cache.
     */
    private static Cache mCache;
    /**
     * Byte limit for the OkHttp disk cache (100 * 1024 * 1024). removeCache also uses it when it
     * opens a temporary cache.
     */
    private static long okHttpCacheSize = 104857600L;
    /**
     * Bound to the main looper, so every DownloadCallback method runs on the UI thread, whichever
     * thread the download uses.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the client with the shared disk cache, one application interceptor and 15-second
     * connect, read and write timeouts. mInitInfo must already be set, because the cache directory
     * and the debug flag are read from it.
     */
    private static void initOkHTTPClient() {
        if (mCache == null) {
            mCache = new Cache(ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, ExternalStrageUtil.OKHTTP_CACHE_DIR), okHttpCacheSize);
        }

        sClient = new OkHttpClient.Builder()
                .cache(mCache)
                .addInterceptor(new Interceptor() {
                    // Application-level interceptor: it sees the final response of every call,
                    // whether that response came from the cache or the network.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The request is executed first, and only the returned response is
                        // inspected or rewritten.
                        Response originalResponse = chain.proceed(request);
                        RequestBody requestBody = request.body();
                        if (requestBody != null) {
                            requestBody.contentLength();
                        }

                        ResponseBody rb = originalResponse.body();
                        // Only RealResponseBody instances are checked. contentLength() is -1 when
                        // the server sent no length, for example with a chunked transfer.
                        if (rb instanceof RealResponseBody) {
                            long length = rb.contentLength();
                            // Bodies of unknown length are read into memory and wrapped
                            if (length < 0) {
                                // Reads the whole body into memory, which consumes the original
                                // stream. The response therefore has to be rebuilt around the new
                                // body, or callers would find it empty.
                                byte[] bytes = rb.bytes();
                                length = bytes.length;
                                rb = new TrafficResponseBody(rb, bytes);
                                originalResponse = originalResponse.newBuilder().body(rb).build();
                            }
                        }
                        // In debug builds, logs whether this response was served from the cache or
                        // from the network.
                        if (mInitInfo.debug) {
                            Log.d(TAG, "Response 1 response:          " + originalResponse);
                            Log.d(TAG, "Response 1 response body:          " + originalResponse.body().toString());
                            Log.d(TAG, "Response 1 cache response:    " + originalResponse.cacheResponse());
                            Log.d(TAG, "Response 1 network response:  " + originalResponse.networkResponse());
                        }

                        return originalResponse;
                    }
                })
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns null until init() has run.
     */
    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    public static boolean isInitialized() {
        return getOkHttpClient() != null;
    }

    /**
     * Calling init() again replaces the client but keeps the existing Cache instance.
     */
    public static void init(InitInfo initInfo) {
        mInitInfo = initInfo;
        initOkHTTPClient();
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private NetworkUtils() {

    }

    /**
     * One download attempt sequence for a single DownloadInfo. Status moves from PENDING to
     * DOWNLOADING, then to SUCCESS, FAILED or CANCELED. Each change is reported through
     * callback().
     */
    private static class DownloadTask implements Runnable {
        private static final int STATUS_PENDING = 0;
        private static final int STATUS_DOWNLOADING = 1;
        private static final int STATUS_SUCCESS = 2;
        private static final int STATUS_FAILED = 3;
        private static final int STATUS_CANCELED = 4;
        /**
         * Total number of attempts allowed. run() re-invokes itself until mRetryTime reaches this
         * value.
         */
        private static final int RETRY_TIME = 3;
        private DownloadInfo info;
        /**
         * Volatile because cancel() writes it from another thread, and the read loop in run()
         * polls it between chunks.
         */
        private volatile int status;
        /**
         * Set by run() before any I/O, so cancel() deletes the same temporary file that is being
         * written.
         */
        private volatile String tmpFile;
        /**
         * Last percentage reported, or -1 when the total size is unknown. Used to skip callbacks
         * when the value has not changed.
         */
        private double percent;
        private int mRetryTime;

        public DownloadTask(DownloadInfo info) {
            percent = 0;
            mRetryTime = 0;

            this.info = info;
            status = STATUS_PENDING;
        }

        /**
         * Equality is delegated to DownloadInfo (link and path). This lets the task list's
         * contains and remove match a new task against a queued one.
         */
        public boolean equals(Object obj) {
            if (obj instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) obj;
                return this.info.equals(task.info);
            }

            return false;
        }

        /**
         * Downloads into a temporary file, then renames it to info.path. A failed attempt
         * re-enters run() recursively until RETRY_TIME attempts have been made. Example: attempt 1
         * fails, mRetryTime becomes 1 and run() repeats; attempt 2 fails, mRetryTime becomes 2 and
         * run() repeats; attempt 3 fails, mRetryTime becomes 3 and onFailed is posted.
         */
        public void run() {
            // A task cancelled while queued, or between retries, stops here without touching the
            // network.
            if (status == STATUS_CANCELED) {
                return;
            }
            status = STATUS_DOWNLOADING;
            percent = 0;
            callback();
            long downloaded;
            long download = 0;
            InputStream in = null;
            FileOutputStream fileOutputStream = null;
            Response response = null;

            try {
                // Issues a separate HEAD request first, to decide between appending to an existing
                // partial file and starting over.
                boolean resumable = NetworkUtils.isUrlResumable(info.link);
                String destFile = info.path;
                // Example: path "/d/a.zip" gives "/d/a.zip.temp". With force set, a timestamp
                // suffix is used instead, so a forced re-download writes its own file rather than
                // a ".temp" file another task may be using.
                tmpFile = destFile + (info.force ? "." + System.currentTimeMillis() : ".temp");
                FileUtils.ensureFileExist(tmpFile);
                
                File file = new File(tmpFile);
                // Opens the file in append mode only when resumable, so existing partial bytes are
                // kept. Otherwise the file is truncated and the download starts from zero.
                fileOutputStream = new FileOutputStream(tmpFile, resumable);
                downloaded = 0;

                if (resumable) {
                    // The size of the partial file becomes the Range offset, so the server sends
                    // only the missing bytes.
                    downloaded = file.length();
                    response = getResumableResponse(downloaded);
                } else {
                    response = getResponse();
                }

                // A null or non-2xx response leaves status at DOWNLOADING, which the retry check
                // after the try block counts as a failure.
                if (response == null || !response.isSuccessful()) {
                    //failed
                } else {
                    // For a ranged response this is the length of the remaining part only, not of
                    // the whole file. The value is -1 when unknown.
                    long total = response.body().contentLength();
                    in = response.body().byteStream();
                    byte[] buffer = new byte[4096];

                    // Cancellation is checked once per 4096-byte chunk. A cancelled task leaves
                    // the loop, and the retry block skips it.
                    while (status != DownloadTask.STATUS_CANCELED) {
                        int len = in.read(buffer);
                        if (len == -1) {
                            // End of stream. If a digest is expected, the written file is hashed
                            // before the rename. On a mismatch the temporary file is deleted and
                            // the loop exits without success, which triggers a retry.
                            if (info.checkMd5) {
                                String md5 = MD5Utils.getFileMD5String(file);
                                if (!md5.equals(info.md5)) {
                                    FileUtils.delete(file);
                                    break;
                                }
                            }

                            // Success is set only after the rename, so onSuccess never fires
                            // before the file is at info.path.
                            FileUtils.renameFile(tmpFile, destFile);
                            status = STATUS_SUCCESS;
                            percent = 100;
                            callback();
                            return;
                        }

                        double p;
                        if (total != -1) {
                            download += len;
                            // Counts the bytes kept from an earlier attempt on both sides.
                            // Example: 400 bytes already on disk and a remaining total of 600;
                            // after 300 new bytes, p = (300+400)*100/(600+400) = 70.
                            p = (download + downloaded) * 100.0 / (total + downloaded);
                        } else {
                            // With an unknown total, p stays at -1, so onDownloading fires only
                            // once, with -1.
                            p = -1;
                        }

                        // The callback is posted only when the value changes, to limit main-thread
                        // traffic.
                        if (percent != p) {
                            percent = p;
                            callback();
                        }

                        fileOutputStream.write(buffer, 0, len);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception marks this attempt as failed. The retry block below still decides
                // whether another attempt follows.
                status = STATUS_FAILED;
            } finally {
                if (response != null) {
                    response.body().close();
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // SUCCESS and CANCELED are final. Every other outcome, including a bad response or an
            // MD5 mismatch, uses up one retry.
            if (status != STATUS_SUCCESS && status != STATUS_CANCELED) {
                if (++mRetryTime < RETRY_TIME) {
                    run();
                } else {
                    status = STATUS_FAILED;
                    callback();
                }
            }
            return;
        }

        /**
         * Asks only for the bytes from offset onward. Example: offset 400 sends "Range:
         * bytes=400-".
         */
        private Response getResumableResponse(long offset) throws IOException {
            Headers.Builder headerBuilder = new Headers.Builder();
            headerBuilder.add("Range", "bytes=" + offset + "-");
            Request request = new Request.Builder().url(this.info.link).headers(headerBuilder.build()).build();
            return NetworkUtils.getResponse(request);
        }

        private Response getResponse() throws IOException {
            Request request = new Request.Builder().url(this.info.link).build();
            return NetworkUtils.getResponse(request);
        }

        /**
         * Takes the task out of the shared list under the write lock. It runs on the main thread
         * from a terminal callback.
         */
        private void remove() {
            mDownloadLock.writeLock().lock();
            try {
                mDownloadTaskList.remove(this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadLock.writeLock().unlock();
            }
        }

        /**
         * Copies status and percent into locals before posting, because the worker thread keeps
         * changing the fields. The posted Runnable then reports the state as it was when
         * callback() was called. Nothing is posted if no callback was given or if it has been
         * garbage-collected.
         */
        private void callback() {
            if (info.callback != null) {
                final DownloadCallback callback = info.callback.get();
                if (callback != null) {
                    final int status = this.status;
                    final double percent = this.percent;

                    mHandler.post(new Runnable() {
                        public void run() {
                            switch (status) {
                                case STATUS_PENDING: {
                                    callback.onPending(info);
                                    break;
                                }
                                case STATUS_DOWNLOADING: {
                                    callback.onDownloading(info, percent);
                                    break;
                                }
                                case STATUS_SUCCESS: {
                                    callback.onSuccess(info);
                                    // Terminal states remove the task from the list, so the same
                                    // link and path can be queued again.
                                    remove();
                                    break;
                                }
                                case STATUS_FAILED: {
                                    callback.onFailed(info);
                                    remove();
                                    break;
                                }
                                case STATUS_CANCELED: {
                                    callback.onCanceled(info);
                                    remove();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Marks the task cancelled, which run() checks at its start and between chunks. Deletes
         * the temporary file and posts onCanceled.
         */
        public void cancel() {
            status = STATUS_CANCELED;
            String destFile = this.info.path;
            // If run() has not yet chosen a name, the name is derived the same way run() derives
            // it.
            String tmpFile = this.tmpFile != null ? this.tmpFile : destFile + (this.info.force ? "." + System.currentTimeMillis() : ".temp");
            try {
                FileUtils.ensureFileExist(tmpFile);
                File file = new File(tmpFile);
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback();
        }
    }

    /**
     * Sends a HEAD request with "Range: bytes=0-". A 206 Partial Content reply means the server
     * honours byte ranges. Any other code, or an I/O error, gives false.
     */
    private static boolean isUrlResumable(String url) {
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("Range", "bytes=0-");
        Request request = new Request.Builder().url(url).head().headers(headerBuilder.build()).build();
        Response response;
        try {
            response = getResponse(request);
            response.close();
            // Only the status code is needed, and it is still readable after the body is closed.
            return response.code() == 206;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Executes synchronously on the calling thread, so none of the request methods here may run on
     * the main thread.
     */
    private static Response getResponse(Request request) throws IOException {
        return sClient.newCall(request).execute();
    }

    /**
     * Records one transfer of length bytes for url as a JSON line. The write happens on the worker
     * pool, and a length of zero or less is ignored.
     */
    public static void saveTrafficStatistics(final String url, final long length) {
        if (length <= 0) return;

        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mStatisticsLock.writeLock().lock();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", mInitInfo.userId);
                    jsonObject.put("app_version", mInitInfo.appVersion);
                    jsonObject.put("system_version", Build.VERSION.SDK_INT);
                    jsonObject.put("time", System.currentTimeMillis());
                    jsonObject.put("url", url);
                    jsonObject.put("length", length);
                    // This flag comes from isWifiEnable, so it reflects whether the Wi-Fi radio is
                    // on, not which network carried the transfer.
                    jsonObject.put("wifi", isWifiEnable(mInitInfo.context) ? 1 : 0);

                    String data = jsonObject.toString();
                    // Each process writes to files named from the hash of its process name, so
                    // processes never append to each other's files.
                    String prefix = String.valueOf(ProcessUtils.getProcessName(mInitInfo.context).hashCode());
                    String suffix = ".dat";
                    // Size value passed to appendTextToFile along with the prefix and suffix.
                    int size = 100 * 1024;

                    // Each record is Base64-encoded without line wrapping, so it occupies exactly
                    // one line. postTrafficStatistics decodes the file line by line on that basis.
                    FileUtils.appendTextToFile(mInitInfo.context.getFilesDir().getAbsolutePath() + mInitInfo.trafficDir, Base64.encodeToString(data.getBytes(), Base64.NO_WRAP), prefix, suffix, size);
                    if (mInitInfo.debug) {
                        // Debug builds also keep a readable ".txt" copy in external storage. It is
                        // deleted after a successful upload.
                        FileUtils.appendTextToFile(String.valueOf(ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, mInitInfo.trafficDir)), data, prefix, ".txt", size);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mStatisticsLock.writeLock().unlock();
                }
            }
        });
    }

    /**
     * Runs in three steps: upload any ".dat_" files left from an earlier run, rename the current
     * ".dat" files to ".dat_", then upload again. Files that are still being appended to keep
     * their ".dat" name until this rename.
     */
    public static void postTrafficStatistics() {
        try {
            File root = new File(mInitInfo.context.getFilesDir().getAbsolutePath() + mInitInfo.trafficDir);
            if (root.exists() && root.isDirectory()) {
                postTrafficStatistics(root);

                // Mark the current ".dat" files as ready for upload by renaming them to ".dat_"
                File[] files = root.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    File file = files[i];
                    if (file.exists() && file.isFile()) {
                        String name = file.getName();
                        if (name.length() > 4) {
                            String suffix = name.substring(name.length() - 4);
                            if (suffix.equalsIgnoreCase(".dat")) {
                                // Each rename holds the statistics write lock, so a concurrent
                                // saveTrafficStatistics cannot append halfway through it.
                                mStatisticsLock.writeLock().lock();
                                try {
                                    FileUtils.renameFile(file.getAbsolutePath(), file.getAbsolutePath() + "_");
                                } finally {
                                    mStatisticsLock.writeLock().unlock();
                                }
                            }
                        }
                    }
                }

                // Second pass, which uploads the files renamed just above.
                postTrafficStatistics(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads up to 50 ".dat_" files per call, one request per file. A file is deleted only after
     * its post succeeds, so a failed upload is retried on a later call.
     */
    private static void postTrafficStatistics(File root) {
        File[] files = root.listFiles();

        int count = 0;
        // Only files that pass the suffix check count toward the limit of 50. Other entries are
        // skipped without using it up.
        for (int i = 0; files != null && i < files.length && count < 50; i++) {
            File file = files[i];
            if (!file.exists() || !file.isFile()) {
                continue;
            }

            String name = file.getName();
            if (name.length() <= 5) {
                continue;
            }

            // Requires the full ".dat_" suffix, compared case-insensitively. Plain ".dat" files,
            // which may still be growing, are left alone.
            String suffix = name.substring(name.length() - 5);
            if (!suffix.equalsIgnoreCase(".dat_")) {
                continue;
            }

            ++count;

            FileReader fileReader = null;
            String data = "";
            try {
                fileReader = new FileReader(file);
                BufferedReader br = null;

                try {
                    br = new BufferedReader(fileReader);

                    String line;
                    // Blank lines are skipped. Each remaining line is decoded back to its JSON
                    // record, and the records are joined with '\n'.
                    while ((line = br.readLine()) != null) {
                        if (line.length() > 0) {
                            if (data.length() > 0) {
                                data += '\n';
                            }

                            data += new String(Base64.decode(line, Base64.NO_WRAP));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty or unreadable file is not posted. It stays on disk.
            if (data.length() > 0) {
                try {
                    // The joined records are wrapped as {"data": ...}, and the whole JSON is
                    // Base64-encoded before it is posted as text/plain.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", data);

                    // The debug flag selects between a build-server endpoint and the production
                    // stats endpoint.
                    if (post(mInitInfo.debug ? "http://build.example:8000/report/c/app/android/traffic" : "https://stats.example/report/c/app/android/traffic", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP))) {
                        FileUtils.delete(file);

                        if (mInitInfo.debug) {
                            Log.d(TAG, "postTrafficStatistics, path=" + file.getAbsoluteFile());
                            // Removes the debug ".txt" copy by dropping the 5-character ".dat_"
                            // suffix and adding ".txt". Example: "abc.dat_" gives "abc.txt".
                            FileUtils.delete(ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, mInitInfo.trafficDir) + "/" + name.substring(0, name.length() - 5) + ".txt");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues the download on the worker pool and returns immediately. Returns false for missing
     * link or path, and for a duplicate link and path unless force is set. With force, a second
     * task for the same pair is queued as well.
     */
    public static boolean asyncDownload(DownloadInfo downloadInfo) {
        boolean result = true;

        // A null DownloadInfo, or an empty link or path, is rejected before any task is created.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.link) || TextUtils.isEmpty(downloadInfo.path)) {
            result = false;
        } else {
            DownloadTask task = new DownloadTask(downloadInfo);
            mDownloadLock.writeLock().lock();
            try {
                if (mDownloadTaskList.contains(task)) {
                    if (!downloadInfo.force) {
                        result = false;
                    } else {
                        task.callback();
                        WorkerThreadPool.getInstance().execute(task, task.info.priority);
                        mDownloadTaskList.add(task);
                    }
                } else {
                    // onPending is posted before the task runs, so the caller sees PENDING before
                    // DOWNLOADING.
                    task.callback();
                    WorkerThreadPool.getInstance().execute(task, task.info.priority);
                    mDownloadTaskList.add(task);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadLock.writeLock().unlock();
            }
        }

        return result;
    }

    /**
     * Runs the whole download, with its retries, on the calling thread and returns true only on
     * success. The task is never added to the list, so cancelDownload cannot reach it. Callbacks
     * are still posted to the main thread.
     */
    public static boolean syncDownload(DownloadInfo downloadInfo) {
        boolean result = true;

        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.link) || TextUtils.isEmpty(downloadInfo.path)) {
            result = false;
        } else {
            DownloadTask task = new DownloadTask(downloadInfo);
            task.callback();
            task.run();

            if (task.status != DownloadTask.STATUS_SUCCESS) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Cancels the first listed task with the same link and path. The result reflects only input
     * validation and is true even when no task matched.
     */
    public static boolean cancelDownload(DownloadInfo downloadInfo) {
        boolean result = true;

        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.link) || TextUtils.isEmpty(downloadInfo.path)) {
            result = false;
        } else {
            mDownloadLock.writeLock().lock();
            try {
                for (DownloadTask task : mDownloadTaskList) {
                    if (task.info.equals(downloadInfo)) {
                        task.cancel();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadLock.writeLock().unlock();
            }
        }

        return result;
    }

    /**
     * Returns the body as a string, or null on a non-2xx response or an I/O error. The body is
     * closed in every case.
     */
    public static String get(String url) {
        Response response = null;
        Request request = new Request.Builder().url(url).build();
        try {
            response = getResponse(request);
            if (!response.isSuccessful()) {
                return null;
            } else {
                String s = response.body().string();
                if (mInitInfo.debug) {
                    Log.d(TAG, s);
                }

                return s;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return null;
    }

    /**
     * Gzips content and posts it with a "Content-Encoding: gzip" header. Returns true only for a
     * 2xx response. The failure body is logged even outside debug builds.
     */
    public static boolean postGzip(String url, byte[] content) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();

        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(bs);
            gzipOutputStream.write(content);
            gzipOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The body is sent with the media type "multipart/form-data", but it holds the gzip bytes
        // directly, with no multipart boundaries.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), bs.toByteArray());
        try {
            bs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Content-Encoding", "gzip")
                .build();

        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (mInitInfo.debug) {
                    Log.d(TAG, result);
                }
                return true;
            } else {
                Log.d(TAG, response.body().string());
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return false;
    }

    /**
     * Posts raw bytes with no content type and returns true on a 2xx response. The response body
     * is read so that debug builds can log it.
     */
    public static boolean post(String url, byte[] content) {
        RequestBody requestBody = RequestBody.create(null, content);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (mInitInfo.debug) {
                    Log.d(TAG, result);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return false;
    }

    /**
     * Posts the file's bytes with no content type. The file is read when the request is sent.
     */
    public static boolean post(String url, File data) {
        RequestBody requestBody = RequestBody.create(null, data);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (mInitInfo.debug) {
                    Log.d(TAG, result);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return false;
    }

    /**
     * Posts the string as text/plain. postTrafficStatistics uses this to send its Base64 payload.
     */
    public static boolean post(String url, String data) {
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (mInitInfo.debug) {
                    Log.d(TAG, result);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return false;
    }

    /**
     * Returns the response body, or null on a non-2xx response or an I/O error. The explicit
     * content-type header is added along with the body's own media type.
     */
    public static String postJson(String url, String json) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .post(body)
                .build();
        Response response = null;
        try {
            response = getResponse(request);
            if (!response.isSuccessful()) {
                return null;
            } else {
                String s = response.body().string();
                if (mInitInfo.debug) {
                    Log.d(TAG, s);
                }

                return s;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        return null;
    }

    /**
     * Sends params as a form-encoded POST and returns the body, or null on failure. Debug builds
     * log every key and value.
     */
    public static String post(String url, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());

            if (mInitInfo.debug) {
                Log.d(TAG, "POST_PARAMS" + ':' + entry.getKey() + ',' + entry.getValue());
            }
        }

        RequestBody post = builder.build();
        Request request = new Request.Builder().post(post).url(url).build();

        Response response = null;
        try {
            response = sClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                if (mInitInfo.debug) {
                    Log.e(TAG, response.message());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return null;
    }

    /**
     * True only when there is an active network that is available and connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Checks only the Wi-Fi radio state, enabled or enabling. It can be true while there is no
     * Wi-Fi connection, or while traffic is going over another network.
     */
    public static boolean isWifiEnable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the active network is connected and is of Wi-Fi type. Compare isWifiEnable,
     * which looks only at the radio state.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isAvailable() && network.isConnected()) {
                int nwType = network.getType();
                if (nwType == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the cached response for request by calling the Cache's declared remove(Request)
     * method through reflection. Without init(), a temporary Cache on the same directory and size
     * is opened and then closed. Every exception is caught and printed.
     */
    public static void removeCache(Context context, Request request) {
        try {
            Class<Cache> clazz = Cache.class;
            // getDeclaredMethod finds the method even when it is not public, and setAccessible
            // allows it to be called.
            Method method = clazz.getDeclaredMethod("remove", Request.class);
            method.setAccessible(true);
            if (mCache == null) {
                Class[] constructorParams = new Class[]{File.class, long.class};
                Object[] constructorParamObjs = new Object[]{ExternalStrageUtil.getExternalFilesDir(context, ExternalStrageUtil.OKHTTP_CACHE_DIR), okHttpCacheSize};
                try {
                    Constructor<Cache> constructor = clazz.getConstructor(constructorParams);
                    Cache cache = constructor.newInstance(constructorParamObjs);
                    method.invoke(cache, request);
                    cache.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                method.invoke(mCache, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configuration passed to init(). trafficDir is appended directly to the app files path, so it
     * needs its own leading separator.
     */
    public static class InitInfo {
        public Context context;
        public String trafficDir;
        public String userId;
        public boolean debug;
        public int appVersion;
    }

    /**
     * Describes one download. Two instances are equal when their link and path match, and that
     * equality decides duplicate and cancel matching. Non-null link and path are required for
     * equals.
     */
    public static class DownloadInfo {
        public String link;
        public String path;
        /**
         * Passed to the worker pool together with the task to set its scheduling priority.
         */
        public boolean priority;
        public boolean checkMd5;
        public String md5;
        /**
         * Allows a second download of the same link and path and gives it a timestamped temporary
         * file. It also turns off the duplicate rejection in asyncDownload.
         */
        public boolean force;
        public Object data;
        /**
         * Held weakly so the download does not keep the caller's object alive. Read it through
         * getObject.
         */
        private WeakReference<Object> object;
        /**
         * Held weakly. Once the callback is collected, callback() silently stops posting events.
         */
        private WeakReference<DownloadCallback> callback;

        /**
         * Sets no callback, so downloads started with this constructor report no events. Because
         * no callback runs, the task is never removed from the async task list.
         */
        public DownloadInfo() {
            this.checkMd5 = false;
        }

        public DownloadInfo(Object object, DownloadCallback callback) {
            if (object != null) {
                this.object = new WeakReference<>(object);
            }

            if (callback != null) {
                this.callback = new WeakReference<>(callback);
            }
        }

        public boolean equals(Object obj) {
            if (obj instanceof DownloadInfo) {
                DownloadInfo info = (DownloadInfo) obj;
                return this.link.equals(info.link) && this.path.equals(info.path);
            } else {
                return false;
            }
        }

        /**
         * Returns null for a null info, for an info built without an object, or once that object
         * has been collected.
         */
        public static Object getObject(DownloadInfo info) {
            return info != null && info.object != null ? info.object.get() : null;
        }
    }

    /**
     * Progress and result events. All of them are delivered on the main thread. onSuccess,
     * onFailed and onCanceled are the final event for a task.
     */
    public interface DownloadCallback {
        void onPending(DownloadInfo info);

        void onDownloading(DownloadInfo info, double percent);

        void onSuccess(DownloadInfo info);

        void onFailed(DownloadInfo info);

        void onCanceled(DownloadInfo info);
    }

    /**
     * No-op implementation, so callers can override only the events they need.
     */
    public static class DownloadCallbackImpl implements DownloadCallback {
        public DownloadCallbackImpl() {
        }

        public void onPending(DownloadInfo downloadInfo) {
        }

        public void onDownloading(DownloadInfo downloadInfo, double percent) {
        }

        public void onSuccess(DownloadInfo downloadInfo) {
        }

        public void onFailed(DownloadInfo downloadInfo) {
        }

        public void onCanceled(DownloadInfo downloadInfo) {
        }
    }
}
