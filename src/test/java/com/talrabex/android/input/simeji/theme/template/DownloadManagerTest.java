/*
 * Tests of DownloadManager as the UI drives it. Tapping a pack that isn't installed opens
 * DownloadDialog. Its button downloads the APK into the app's external "temp" directory, keeps the
 * progress as JSON in shared preferences under sp_key_dm_meta_data, and then starts the package
 * installer. A PACKAGE_ADDED broadcast for that package clears the stored state. If an unfinished
 * download is stored when MainActivity starts, a dialog offers to resume it or drop it. Every test
 * resets the manager first, because it is a singleton that outlives each test.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.talrabex.android.input.simeji.global.sticker.ugh.top.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String DOG = "com.talrabex.android.input.simeji.global.sticker.dog";
    private static final String DOG_APK = "https://global.skins-api.example/apk/sticker_dog.apk";

    @Before
    public void forgetEarlierDownloads() {
        // DownloadManager.getInstance returns one shared instance, so without this reset an
        // earlier test's download would show up here.
        DownloadManager.getInstance().resetDownloadManager();
    }

    /**
     * The stored download state as raw JSON, or "" when nothing is stored.
     */
    private static String savedState() {
        return CommonSharePreference.getString(App.instance, "sp_key_dm_meta_data", "");
    }

    /**
     * Reads from the build directory the exact bytes served for the named APK, for byte-by-byte
     * comparison.
     */
    private static byte[] served(String apk) throws Exception {
        return Files.readAllBytes(Paths.get("target/stand-in/apk", apk));
    }

    @Test
    public void directDownloadFromTheListInstallsAndTheInstallClearsTheState() throws Exception {
        MainActivity main = AppHost.startMainActivity().get();
        ListView list = AppHost.stickerList(main);
        // Dog Days, the second sticker of the first row, is downloaded directly
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A tap on a pack that isn't installed opens the download dialog without starting the
        // download.
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());

        dialog.findViewById(R.id.action_download).performClick();
        // Waits until the stored JSON shows dm_key_status 2. By then the progress bar reads 100
        // and the file on disk is complete.
        assertTrue(AppHost.idleUntil(() -> savedState().contains("\"dm_key_status\":2")));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        String localPath = new JSONObject(savedState()).getString("dm_key_local_path");
        // The stored local path lies under the app's external "temp" files directory.
        assertTrue(localPath.startsWith(ExternalStrageUtil.getExternalFilesDir(main, "temp").getPath()));
        assertArrayEquals(served("sticker_dog.apk"), Files.readAllBytes(Paths.get(localPath)));
        // The finished download starts the installer with the APK MIME type and a file URI for the
        // stored path.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(localPath)), install.getData());

        // Delivering PACKAGE_ADDED for the downloaded package empties the stored state.
        AppHost.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DOG)));
        assertTrue(AppHost.idleUntil(() -> savedState().isEmpty()));
    }

    @Test
    public void brokenLinkToastsAndLetsTheUserTryAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadManager.DownloadMetaData metaData = metaData("https://global.skins-api.example/apk/missing.apk");
        // Calls MainActivity's download callback directly, so this test needs no list.
        main.onStartDownloadCallback(metaData);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_download).performClick();
        // The button stops being clickable while the download runs. After the failure toast it is
        // clickable again, so the user can retry.
        assertTrue(!dialog.findViewById(R.id.action_download).isClickable());
        assertTrue(AppHost.idleUntil(() -> "Download failed. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.findViewById(R.id.action_download).isClickable());
    }

    @Test
    public void unfinishedDownloadResumesFromWhereItStopped() throws Exception {
        DownloadManager.DownloadMetaData metaData = metaData(DOG_APK);
        byte[] kept = new byte[10000]; // not the served bytes, so a fresh start would overwrite them
        // Leaves 10000 bytes at the local path plus ".temp", which is where an unfinished download
        // keeps what it has so far.
        Files.write(Paths.get(metaData.localPath + ".temp"), kept);
        // Stores metadata with status STATUS_DOWNLOADING, which MainActivity treats as an
        // unfinished download on its next start.
        DownloadManager.getInstance().saveDownloadMetaData(metaData);

        // Starting MainActivity is enough to show the resume dialog, which names the pack by its
        // appName.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume instanceof ResumeDownloadDialog && resume.isShowing());
        assertTrue(AppHost.shownTexts(resume.getWindow().getDecorView())
                .contains("Dog Days was not downloaded completely. Resume the download?"));
        resume.findViewById(R.id.resume).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadDialog);
        download.findViewById(R.id.action_download).performClick();

        assertTrue(AppHost.idleUntil(() -> savedState().contains("\"dm_key_status\":2")));
        byte[] served = served("sticker_dog.apk");
        // The expected file keeps the 10000 local bytes and takes the served bytes from offset
        // 10000 onward. For a served file of N bytes it is N long. A fresh start from 0 would have
        // produced the served file exactly.
        byte[] expected = Arrays.copyOf(kept, served.length);
        System.arraycopy(served, kept.length, expected, kept.length, served.length - kept.length);
        assertArrayEquals(expected, Files.readAllBytes(Paths.get(metaData.localPath)));
    }

    @Test
    public void unfinishedDownloadCanBeDropped() {
        DownloadManager.getInstance().saveDownloadMetaData(metaData(DOG_APK));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cancel deletes the stored state and leaves no unresolved download.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("", savedState());
        assertTrue(!DownloadManager.getInstance().hasUnResolvedDownload());
    }

    /**
     * Builds metadata for the dog pack as a download in progress, saved as dog.apk in the external
     * "temp" directory.
     */
    private static DownloadManager.DownloadMetaData metaData(String url) {
        DownloadManager.DownloadMetaData metaData = new DownloadManager.DownloadMetaData();
        metaData.appName = "Dog Days";
        metaData.packageName = DOG;
        metaData.downloadUrl = url;
        metaData.localPath = ExternalStrageUtil.getExternalFilesDir(App.instance, "temp") + "/dog.apk";
        metaData.status = DownloadManager.STATUS_DOWNLOADING;
        return metaData;
    }
}
