/*
 * Posted by DownloadManager.notifyFinished to the UI thread when the download was not abandoned.
 * An empty progressText means success. The progress dialog is shown again with the outcome: the
 * finish text and the saved file, or the error text that DownloadTask left in progressText. The
 * parent is told the saved file, or null.
 */
package com.solsatra.android.GloftAVEN;

import android.widget.TextView;

import java.io.File;

final class DownloadFinishTask implements Runnable {
    private DownloadManager manager;
    private DownloadCallback parent;

    DownloadFinishTask(DownloadManager manager, DownloadCallback parent) {
        this.manager = manager;
        this.parent = parent;
    }

    @Override
    public final void run() {
        File file = manager.progressText.equals("") ? DownloadTask.targetFile(manager) : null;
        String text = file == null ? manager.progressText : DownloadManager.hostActivity.getString(
                R.string.string_download_finish_dialog_successfull) + "\n" + file;
        ((TextView) manager.dialog.findViewById(R.id.tv_downloading_text)).setText(text);
        manager.dialog.show();
        parent.downloadFinished(file);
    }
}
