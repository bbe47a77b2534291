/*
 * Yes button: marks the download finished, requests an exit and lets the next Back open a
 * confirmation again. It then dismisses the download dialog recorded as activeDialog and clears
 * that reference.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class ExitConfirmListener
implements DialogInterface.OnClickListener {
    private DownloadDialog dialog;

    ExitConfirmListener(DownloadDialog downloadDialog) {
        this.dialog = downloadDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DownloadManager.finished = true;
        UpdateState.exitRequested = true;
        DownloadDialog.exitDialogShowing = false;
        // activeDialog must be non-null, which means onCreate has run and this handler has not
        // already fired; otherwise the dismiss call throws.
        this.dialog.activeDialog.dismiss();
        this.dialog.activeDialog = null;
    }
}
