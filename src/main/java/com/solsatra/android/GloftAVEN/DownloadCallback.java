/*
 * The parent of a download. It is handed through DownloadTask and DownloadManager.notifyFinished
 * to DownloadFinishTask, which tells it the saved file, or null when the download failed.
 */
package com.solsatra.android.GloftAVEN;

import java.io.File;

public interface DownloadCallback {
    void downloadFinished(File file);
}
