/*
 * Resolves app storage directories with fallbacks and keeps a user id in a ".user" file stored in
 * two places. getExternalFilesDir prefers the platform's external files dir and builds the
 * conventional path when that is null. When external media is not mounted, it falls back to
 * private internal storage. readUid and writeUid use its "traffic" directory plus the external
 * storage root.
 */
package com.baidu.simeji.common.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

public class ExternalStrageUtil {
    public static final String FRESCO_MAIN_CACHE_DIR = "fresco_main";
    public static final String OKHTTP_CACHE_DIR = "okhttp_cache";
    public static final String TEMP_DIR = "temp";
    public static final String TRAFFIC_DIR = "traffic";

    public static final String USER_ID_FILE = "/.user";

    /**
     * 得到应用外部文件路径。如果得到的路径为空，则从用约定的文件路径规定：
     * {externalStroage}/Android/data/{package}/files/dir
     * sd卡不可用时使用应用私有目录。
     */
    @NonNull
    public static File getExternalFilesDir(Context context, String dir) {
        File result = null;
        if (checkSDCardAvailable()) {
            try {
                // Exceptions here are caught, so the manually built path below is used instead.
                result = context.getExternalFilesDir(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                result = new File(Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/files/" + dir);
                FileUtils.ensurePathExist(result.getAbsolutePath());
            }
        } else {
            // Internal fallback from Context.getDir, which creates the directory if needed.
            result = context.getDir(dir, Context.MODE_PRIVATE);
        }
        return result;
    }

    /**
     * 检测sd卡是否有效
     *
     * @return true if external strage is vaild
     */
    public static boolean checkSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 得到应用外部缓存文件路径，如果得到的路径为空，则从用约定的文件路径规定：
     * {externalStroage}/Android/data/cache
     */
    @NonNull
    public static File getExternalCacheDir(Context context) {
        File result = context.getExternalCacheDir();
        if (result == null) {
            // This fallback is shared rather than per package, unlike the files-dir fallback.
            result = new File(Environment.getExternalStorageDirectory()
                    + "/Android/data/cache");
            FileUtils.ensurePathExist(result.getAbsolutePath());
        }
        return result;
    }

    /**
     * 读取用户 UID
     *
     * @return 用户 UID
     */
    public static String readUid(Context context) {
        // The File is turned into its path string here, and USER_ID_FILE's leading slash makes the
        // result a file inside that directory.
        String uid = FileUtils.readFileContent(getExternalFilesDir(context, TRAFFIC_DIR) + USER_ID_FILE);
        if (null == uid) {
            // The copy at the storage root is read only when the first read returns null and media
            // is mounted.
            if (checkSDCardAvailable()) {
                uid = FileUtils.readFileContent(Environment.getExternalStorageDirectory().getAbsolutePath() + USER_ID_FILE);
            }
        }
        return uid;
    }

    /**
     * 将参数内容写入 用户 UID
     */
    public static void writeUid(Context context, String uid) {
        try {
            FileUtils.saveTextToStorage(getExternalFilesDir(context, TRAFFIC_DIR) + USER_ID_FILE, uid);
            // Both writes share one try, so if the first throws, the root copy is not written.
            FileUtils.saveTextToStorage(Environment.getExternalStorageDirectory().getAbsolutePath() + USER_ID_FILE, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
