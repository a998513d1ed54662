/*
 * Robolectric tests that drive NetworkUtils against AppHost, a local host that serves known
 * answers and records every body it gets. They check that GET gives the body or null, that each
 * POST form arrives, that an async download reports progress and then success, that a missing file
 * or a wrong checksum is tried three times before it fails, that a cancel removes the temporary
 * file, that a sync download is finished on return, and that traffic records are saved, posted and
 * removed. Waits go through AppHost.idleUntil, since downloads and traffic work finish off the
 * test thread.
 */
package com.baidu.simeji.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private static final String REPORT = "https://stats.example/report/test";
    private static final String APK = "https://global.skins-api.example/apk/sticker_cat.apk";

    /**
     * nanoTime makes each marker unique, so a search of everything the host received finds this
     * run's body and not one from an earlier test.
     */
    private static String marker() {
        return "mark-" + System.nanoTime();
    }

    @Test
    public void getAnswersTheBodyOrNull() {
        // The first page of the list answers with a body holding "total_page": 2; an unknown path
        // and an unreachable port both give null, so get does not tell an error status from a
        // connection failure.
        assertTrue(NetworkUtils.get("https://global.example/smallapp/sticker/androidI18n/getApkStickerList?page=1")
                .contains("\"total_page\": 2"));
        assertNull(NetworkUtils.get("https://global.example/no/such/list"));
        assertNull(NetworkUtils.get("https://global.example:1/server/down"));
    }

    @Test
    public void postsReachTheServerInEachForm() throws Exception {
        // One marker for each form of POST, so each arrival can be checked on its own.
        String bytes = marker(), file = marker(), text = marker(), json = marker(), form = marker(), gzip = marker();
        assertTrue(NetworkUtils.post(REPORT, bytes.getBytes(StandardCharsets.UTF_8)));
        File data = new File(App.instance.getFilesDir(), "post.txt");
        Files.write(data.toPath(), file.getBytes(StandardCharsets.UTF_8));
        assertTrue(NetworkUtils.post(REPORT, data));
        assertTrue(NetworkUtils.post(REPORT, text));
        // postJson and the map post return the answer's body, while the byte, file, text and gzip
        // forms return only true or false.
        assertEquals("{\"errno\": 0}", NetworkUtils.postJson(REPORT, "{\"v\": \"" + json + "\"}"));
        assertEquals("{\"errno\": 0}", NetworkUtils.post(REPORT, Collections.singletonMap("v", form)));
        assertTrue(NetworkUtils.postGzip(REPORT, gzip.getBytes(StandardCharsets.UTF_8)));
        // The map goes out as a form body, so its marker is looked for as "v=" followed by the
        // marker.
        for (String sent : new String[] {bytes, file, text, json, "v=" + form, gzip}) {
            assertTrue(sent, AppHost.serverReceived(sent));
        }
        // An unknown report path gives false.
        assertFalse(NetworkUtils.post("https://stats.example/no/such/report", text));
    }

    /** What a download reported, in order. */
    private static class Recorder extends NetworkUtils.DownloadCallbackImpl {
        /**
         * Synchronized because callbacks may come from a download thread while the test reads the
         * list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onDownloading(NetworkUtils.DownloadInfo info, double percent) {
            // Cutting percent to an int makes the first and last reports read "downloading 0" and
            // "downloading 100".
            events.add("downloading " + (int) percent);
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadInfo info) {
            events.add("success");
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo info) {
            events.add("failed");
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadInfo info) {
            events.add("canceled");
        }
    }

    /**
     * Builds a DownloadInfo with the link and a target under the app's files folder.
     */
    private static NetworkUtils.DownloadInfo download(String link, String name, Recorder recorder) {
        NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, recorder);
        info.link = link;
        info.path = new File(App.instance.getFilesDir(), name).getPath();
        return info;
    }

    @Test
    public void asyncDownloadReportsProgressThenSuccess() throws Exception {
        Recorder recorder = new Recorder();
        NetworkUtils.DownloadInfo info = download(APK, "async.apk", recorder);
        assertTrue(NetworkUtils.asyncDownload(info));
        // The assertion fails if success never comes before idleUntil gives up.
        assertTrue(AppHost.idleUntil(() -> recorder.events.contains("success")));
        // 0, the steps between, 100, then success
        assertEquals("downloading 0", recorder.events.get(0));
        // 0, 100 and success make three events, so more than three means at least one step in
        // between.
        assertTrue(recorder.events.size() > 3);
        assertEquals("downloading 100", recorder.events.get(recorder.events.size() - 2));
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/stand-in/apk/sticker_cat.apk")),
                Files.readAllBytes(Paths.get(info.path)));
    }

    @Test
    public void brokenDownloadIsTriedThreeTimesThenFails() {
        Recorder recorder = new Recorder();
        NetworkUtils.asyncDownload(download("https://global.skins-api.example/apk/missing.apk", "missing.apk", recorder));
        assertTrue(AppHost.idleUntil(() -> recorder.events.contains("failed")));
        // Each of the three tries reports 0 first, and then comes one "failed": four events in
        // all, so no other progress was reported.
        assertEquals(Collections.nCopies(3, "downloading 0"), recorder.events.subList(0, 3));
        assertEquals(4, recorder.events.size());
    }

    @Test
    public void downloadWithAWrongChecksumIsTriedThreeTimesThenFails() {
        Recorder recorder = new Recorder();
        NetworkUtils.DownloadInfo info = download(APK, "checked.apk", recorder);
        info.checkMd5 = true;
        // "0" can never equal a 32-character hex digest, so every try fails the check.
        info.md5 = "0";
        NetworkUtils.asyncDownload(info);
        assertTrue(AppHost.idleUntil(() -> recorder.events.contains("failed")));
        assertEquals(3, Collections.frequency(recorder.events, "downloading 0"));
        // A failed checksum leaves no file at the target path.
        assertFalse(new File(info.path).exists());
    }

    @Test
    public void canceledDownloadReportsAndDropsItsTemporaryFile() {
        Recorder recorder = new Recorder();
        NetworkUtils.DownloadInfo info = download(APK, "canceled.apk", recorder);
        NetworkUtils.asyncDownload(info);
        // A cancel right after the start must succeed, and the download writes to path + ".temp"
        // until it is done, which the cancel removes.
        assertTrue(NetworkUtils.cancelDownload(info));
        assertTrue(AppHost.idleUntil(() -> recorder.events.contains("canceled")));
        assertFalse(new File(info.path + ".temp").exists());
    }

    @Test
    public void syncDownloadWritesTheFileBeforeReturning() {
        // A null recorder shows a sync download needs no callback.
        NetworkUtils.DownloadInfo info = download(APK, "sync.apk", null);
        assertTrue(NetworkUtils.syncDownload(info));
        // The served APK is 40000 bytes long.
        assertEquals(40000, new File(info.path).length());
        assertFalse(NetworkUtils.syncDownload(download("https://global.skins-api.example/apk/missing.apk", "no.apk", null)));
    }

    @Test
    public void trafficStatisticsAreSavedThenPostedAndRemoved() {
        String page = marker();
        NetworkUtils.saveTrafficStatistics("https://global.example/" + page, 1234);
        // The path is joined with no separator, so it names a folder beside the files folder
        // ending in "filestraffic", not one inside it.
        File dir = new File(App.instance.getFilesDir().getAbsolutePath() + "traffic");
        // Saving happens in the background; one file appears for the one saved record.
        assertTrue(AppHost.idleUntil(() -> dir.list() != null && dir.list().length == 1));

        NetworkUtils.postTrafficStatistics();
        // The page marker must reach the traffic report path, and after posting the folder is
        // empty, so posted records are removed.
        assertTrue(AppHost.idleUntil(() -> received("/report/c/app/android/traffic").contains(page)));
        assertEquals(0, dir.list().length);
    }

    /** The bodies the stand-in got at a path, Base64 unpacked. */
    private static String received(String path) {
        // Each record line reads "POST <path>" and then, after a tab, the Base64 body; lines for
        // other paths are skipped. Example: "POST /x\taGk=" adds "hi".
        StringBuilder bodies = new StringBuilder();
        for (String line : AppHost.read(AppHost.RECEIVED).split("\n")) {
            if (line.startsWith("POST " + path)) {
                bodies.append(new String(Base64.decode(line.substring(line.indexOf('\t') + 1), Base64.NO_WRAP),
                        StandardCharsets.UTF_8));
            }
        }
        return bodies.toString();
    }
}
