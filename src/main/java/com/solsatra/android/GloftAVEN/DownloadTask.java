/*
 * Runs the download on its own thread. It GETs urlPath with the user agent that DownloadSetupTask
 * read, into the app's files under the URL's last name. The body goes to a ".part" file that is
 * renamed only once the whole body has arrived. Percent and bytes go to the dialog on the UI
 * thread. While failed is set (Back's confirmation is open) it holds; once finished or
 * UpdateState.exitRequested is set it stops and drops the part. progressText stays empty on
 * success. It is set to errorMessage when the status is not 200, or to ioErrorMessage when the
 * connection or the file fails or the body ends short.
 */
package com.solsatra.android.GloftAVEN;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {
    private DownloadManager manager;
    private DownloadCallback parent;

    DownloadTask(DownloadManager manager, DownloadCallback parent) {
        this.manager = manager;
        this.parent = parent;
    }

    static File targetFile(DownloadManager manager) {
        String name = Uri.parse(manager.urlPath).getLastPathSegment();
        return new File(DownloadManager.hostActivity.getFilesDir(), name == null ? "update" : name);
    }

    private static boolean stopped() {
        return DownloadManager.finished || UpdateState.exitRequested;
    }

    @Override
    public final void run() {
        File file = targetFile(manager);
        File part = new File(file.getPath() + ".part");
        manager.progressText = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(manager.urlPath).openConnection();
            connection.setRequestProperty("User-Agent", DownloadManager.userAgent);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                manager.progressText = DownloadManager.errorMessage;
            } else {
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while (!stopped() && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        report(total > 0 ? (int) (done * 100 / total) : 0, (int) done);
                        while (DownloadManager.failed && !stopped()) {
                            Thread.sleep(100);
                        }
                    }
                }
                if (!stopped() && ((total >= 0 && done != total) || !part.renameTo(file))) {
                    throw new IOException("incomplete download: " + done + " of " + total);
                }
            }
            connection.disconnect();
        } catch (IOException | InterruptedException e) {
            manager.progressText = DownloadManager.ioErrorMessage;
        }
        part.delete();
        manager.notifyFinished(parent);
    }

    private void report(final int percent, final int bytes) {
        DownloadManager.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.dialog.updateProgress(percent, bytes);
            }
        });
    }
}
