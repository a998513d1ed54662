/*
 * Records user actions as JSON objects, Base64-encodes each one and appends it, tab-terminated, to
 * an active file. When that file reaches 50 KB, or when send forces it, the file is copied to a
 * timestamped file in a waiting directory and deleted. send hands the upload of all waiting files
 * to the configured executor. Each file is decoded and aggregated by formatData, posted with a
 * header, and deleted only after the post succeeds. File reads, writes and moves are guarded by
 * the class lock, and StatisticManager.CONFIG must be set before any of these calls.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理用户行为(动作)的打点
 */
public class ActionStatistic {
  static final String ACTION_FILE_NAME = "das_action_file.data";
  static final String ACTION_SAVE_DIR = "actions";
  private static final String SEPARATOR = "\t";

  /**
   * Set by send before the task is handed off and cleared in the task's finally block, so a failed
   * or throwing upload does not stop later sends.
   */
  private static volatile boolean UPLOADING = false;

  // 外部传入Key
  private static final String KEY_ID = "i";
  /**
   * 时间戳, 毫秒
   */
  private static final String KEY_TIME = "tm";
  /**
   * 数值, 字符串
   */
  private static final String KEY_VALUE = "v";

  /**
   * ignoreTime为true时忽略掉时间
   */
  private static final String KEY_IGNORE_TIME = "ignore_time";

  private static final String HEAD_TIME = "time";
  private static final String HEAD_UUID = "uuid";
  private static final String HEAD_PACKETNAME = "packet";
  private static final String HEAD_VERSION = "version";
  private static final String HEAD_CHANNEL = "channel";
  private static final String HEAD_PRODUCTION = "production";
  private static final String DATA_ACTION = "action";

  /**
   * Only stores the record; nothing is uploaded until send runs.
   */
  public static void onEvent(Context context, int id, String data, boolean ignoreTime) {
    JSONObject jsonObject = buildStatistic(id, data, ignoreTime);
    appendJsonData(context, jsonObject);
  }

  /**
   * Returns null if any put throws; appendJsonData skips a null record.
   */
  @Nullable
  public static JSONObject buildStatistic(int id, String data, boolean ignoreTime) {
    JSONObject jObj = new JSONObject();
    try {
      jObj.put(KEY_TIME, System.currentTimeMillis());
      jObj.put(KEY_ID, id);
      jObj.put(KEY_IGNORE_TIME, ignoreTime);
      jObj.put(KEY_VALUE, data);
    } catch (JSONException e) {
      jObj = null;
    }
    return jObj;
  }

  private static void appendJsonData(Context context, JSONObject jsonObject) {
    if (jsonObject != null) {
      String strData = jsonObject.toString();
      String strBase64 = Base64.encodeToString(strData.getBytes(), Base64.DEFAULT);
      File actionFile = context.getFileStreamPath(ACTION_FILE_NAME);
      File saveDir = context.getFileStreamPath(ACTION_SAVE_DIR);
      // Once the waiting directory holds more than 10,485,760 bytes (10 * 1024 * 1024), the whole
      // directory is deleted, unsent files included.
      if (FileUtils.getFileSize(saveDir.getAbsolutePath()) > 10 * 1024 * 1024) {
        synchronized (ActionStatistic.class) {
          FileUtils.delete(saveDir);
        }
      }
      // The size check runs before the append, so the record that triggers a move is written after
      // the old contents have been moved away.
      if (FileUtils.getFileSize(actionFile.getAbsolutePath()) >= 50 * 1024) {
        // 当文件达到50K时，移到待上传目录
        if (StatisticManager.CONFIG.debug) {
          Log.d(StatisticReceiver.TAG_STATISTIC, "more than limit");
        }
        moveFileToWaitingDir(context, actionFile);

      }
      // Appending under the class lock keeps the write from interleaving with a move or read of
      // the same file on another thread.
      synchronized (ActionStatistic.class) {
        FileUtils.appendTextToFile(actionFile.getAbsolutePath(), strBase64 + SEPARATOR);
      }
    }
  }

  /**
   * The target is named by the current millisecond time under the waiting directory. Copy and
   * delete share one lock, so no append can land between them and be lost.
   */
  private static void moveFileToWaitingDir(Context context, File file) {
    String filePath = context.getFilesDir() + File.separator + ACTION_SAVE_DIR + File.separator
        + System.currentTimeMillis();
    synchronized (ActionStatistic.class) {
      FileUtils.copyFile(file.getAbsolutePath(), filePath);
      FileUtils.delete(file);
    }
  }

  /**
   * Elements that are not JSON objects come back as null from optJSONObject and are skipped. A
   * parse error leaves the rest unappended, but send still runs unforced.
   */
  public static void appendBatchData(Context context, String jsonStringArray) {
    try {
      JSONArray array = new JSONArray(jsonStringArray);
      int count = array.length();
      for (int i = 0; i < count; i++) {
        JSONObject jsonObject = array.optJSONObject(i);
        appendJsonData(context, jsonObject);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    send(context, false);
  }

  /**
   * Without force, the call is upgraded to forced once more than the interval has passed since the
   * last successful upload: 3 hours (10,800,000 ms), or 1 minute in debug. The stored time
   * defaults to 0, so the first call is forced. Forcing moves the active file to waiting whatever
   * its size. Unforced calls still start an upload of files already waiting.
   */
  public static synchronized void send(final Context context, boolean force) {
    if (!UPLOADING) {
      StatisticConfig config = StatisticManager.CONFIG;
      if (!force) {
        long lastUploadTime = StatisticManager.getLastUploadTime(context);
        long duration = config.debug ? 60 * 1000 : 3 * 60 * 60 * 1000;
        if (System.currentTimeMillis() - lastUploadTime > duration) {
          force = true;
        }
      }
      if (force) {
        if (config.debug) {
          Log.d(StatisticReceiver.TAG_STATISTIC, "forceSend");
        }
        File actionFile = context.getFileStreamPath(ACTION_FILE_NAME);
        moveFileToWaitingDir(context, actionFile);
      }
      // The check and the set both happen inside this synchronized method, so a concurrent send
      // sees the flag and does not queue a second upload.
      UPLOADING = true;
      config.executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            sendFileToServer(context);
          } finally {
            UPLOADING = false;
          }
        }
      });
    }
  }

  /**
   * If the waiting path exists as a plain file, it is deleted and nothing is sent. Files are
   * posted one by one, and a failure on one file does not stop the rest.
   */
  private static void sendFileToServer(Context context) {
    StatisticConfig config = StatisticManager.CONFIG;
    File saveDir = context.getFileStreamPath(ACTION_SAVE_DIR);
    if (saveDir != null && saveDir.exists()) {
      if (!saveDir.isDirectory()) {
        Log.d(StatisticReceiver.TAG_STATISTIC, "not Dir:" + saveDir);
        FileUtils.delete(saveDir);
      } else {
        File[] listFiles = saveDir.listFiles();
        if (listFiles == null || listFiles.length == 0) {
          if (config.debug) {
            Log.d(StatisticReceiver.TAG_STATISTIC, "no file:" + saveDir);
          }
          return;
        }
        for (File file : listFiles) {
          sendSingleFileToServer(context, file);
        }
      }
    } else {
      if (config.debug) {
        Log.d(StatisticReceiver.TAG_STATISTIC, "not Exist:" + saveDir);
      }
    }
  }

  static void sendSingleFileToServer(Context context, File file) {
    if (file == null || !file.exists()) {
      return;
    }
    String content;
    synchronized (ActionStatistic.class) {
      content = FileUtils.readFileContent(file.getAbsolutePath());
    }
    // An empty file is deleted without a post.
    if (TextUtils.isEmpty(content)) {
      synchronized (ActionStatistic.class) {
        FileUtils.delete(file);
      }
      return;
    }
    StatisticConfig config = StatisticManager.CONFIG;
    JSONArray data = formatData(content);
    JSONObject jObj = new JSONObject();

    // A fixed zone and Locale.US make the header time independent of device settings.
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    String strTime = sDateFormat.format(new Date());
    try {
      jObj.put(HEAD_TIME, strTime);
      jObj.put(HEAD_UUID, config.uuid);
      jObj.put(HEAD_PACKETNAME, config.packageName);
      jObj.put(HEAD_VERSION, config.version);
      jObj.put(DATA_ACTION, data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Only a successful post deletes the file and records the upload time, and both happen under
    // one lock. A failed file stays in the waiting directory for the next send.
    if (NetworkUtils.post(config.actionUrl, jObj.toString())) {
      if (config.debug) {
        Log.d(StatisticReceiver.TAG_STATISTIC, "send file success:" + file);
        Log.d(StatisticReceiver.TAG_STATISTIC, "statistic data:" + jObj.toString());
      }
      synchronized (ActionStatistic.class) {
        FileUtils.delete(file);
        StatisticManager.saveLastUploadTime(context, System.currentTimeMillis());
      }
    } else {
      if (config.debug) {
        Log.d(StatisticReceiver.TAG_STATISTIC, "send file failed:" + file);
      }
    }
  }

  /**
   * Rebuilds the action array from tab-separated Base64 pieces; String.split drops the empty piece
   * after the final tab. Records with ignore_time false are kept one by one with their own id,
   * time and value. Records with ignore_time true and an id below 200000 are counted per id. For
   * example, three such records with id 5 become one object with value "3". Ids of 200000 or more
   * collect their values, so values "a" and "b" for id 200001 become one object whose value is the
   * JSON text ["a","b"]. Aggregated objects get the current time and follow the plain records in
   * ascending id order.
   */
  @NonNull
  static JSONArray formatData(String content) {
    String[] split = content.split(SEPARATOR);
    SparseIntArray idCountMap = new SparseIntArray();
    SparseArray<JSONArray> repeatCountMap = new SparseArray<>();

    JSONArray array = new JSONArray();
    // base64字符串不包含"\t"，所以用"\t"拆分生成base64字符串前后不会乱
    for (String item : split) {
      try {
        byte[] buff = Base64.decode(item, Base64.DEFAULT);
        String strSrcItem = new String(buff, "UTF-8");
        if (!TextUtils.isEmpty(strSrcItem)) {
          JSONObject jObjItem = new JSONObject(strSrcItem);
          if (jObjItem.optBoolean(KEY_IGNORE_TIME, false)) {
            int id = jObjItem.optInt(KEY_ID);
            if (id >= 200000) { // 20w以上表示希望有重复值
              JSONArray a = repeatCountMap.get(id);
              if (a == null) {
                a = new JSONArray();
                repeatCountMap.put(id, a);
              }
              a.put(jObjItem.optString(KEY_VALUE));
            } else { // 20w以下表示不需要重复值
              // get returns 0 for an unseen id, so the first occurrence stores 1.
              idCountMap.put(id, idCountMap.get(id) + 1);
            }
          } else {
            JSONObject object = new JSONObject();
            object.put(KEY_ID, jObjItem.optInt(KEY_ID));
            object.put(KEY_TIME, jObjItem.optLong(KEY_TIME));
            object.put(KEY_VALUE, jObjItem.optString(KEY_VALUE));
            array.put(object);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    final int count = idCountMap.size();
    for (int i = 0; i < count; i++) {
      try {
        JSONObject object = new JSONObject();
        object.put(KEY_ID, idCountMap.keyAt(i));
        object.put(KEY_TIME, System.currentTimeMillis());
        object.put(KEY_VALUE, String.valueOf(idCountMap.valueAt(i)));
        array.put(object);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    final int repeatCount = repeatCountMap.size();
    for (int i = 0; i < repeatCount; i++) {
      try {
        JSONObject object = new JSONObject();
        object.put(KEY_ID, repeatCountMap.keyAt(i));
        object.put(KEY_TIME, System.currentTimeMillis());
        object.put(KEY_VALUE, repeatCountMap.valueAt(i).toString());
        array.put(object);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return array;
  }
}
