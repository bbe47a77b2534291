/*
 * Posted by DownloadManager.notifyFinished to the UI thread: dismisses the progress dialog.
 */
package com.solsatra.android.GloftAVEN;

final class DialogDismissTask implements Runnable {
    private DownloadManager manager;

    DialogDismissTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.dialog.dismiss();
    }
}
