/*
 * Receives a download's metadata when that download starts.
 */
package com.talrabex.android.input.simeji.theme.template;

public interface StartDownloadCallback {
    void onStartDownloadCallback(DownloadManager.DownloadMetaData downloadMetaData);
}
