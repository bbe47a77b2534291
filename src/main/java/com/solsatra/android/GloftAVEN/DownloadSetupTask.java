/*
 * Posted by the DownloadManager constructor to the UI thread. It creates and shows the manager's
 * progress dialog and reads the WebView's user agent, which DownloadTask sends.
 * When the dialog goes away after the user confirmed leaving, the host activity finishes.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;
import android.webkit.WebView;

final class DownloadSetupTask implements Runnable, DialogInterface.OnDismissListener {
    private DownloadManager manager;

    DownloadSetupTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.dialog = new DownloadDialog(DownloadManager.hostActivity, true);
        manager.dialog.setOnDismissListener(this);
        manager.dialog.show();
        manager.dialog.setMaxProgress(100);
        DownloadManager.webView = new WebView(DownloadManager.hostActivity);
        DownloadManager.userAgent = DownloadManager.webView.getSettings().getUserAgentString();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (UpdateState.exitRequested) {
            DownloadManager.hostActivity.finish();
        }
    }
}
