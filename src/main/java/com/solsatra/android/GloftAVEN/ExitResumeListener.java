/*
 * No button: toggles DownloadManager.failed back, which undoes the true set when the confirmation
 * opened, then clears exitDialogShowing and cancels the confirmation.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class ExitResumeListener
implements DialogInterface.OnClickListener {
    ExitResumeListener(DownloadDialog downloadDialog) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DownloadManager.failed = !DownloadManager.failed;
        DownloadDialog.exitDialogShowing = false;
        // Cancelling also triggers ExitCancelListener, which clears exitDialogShowing again.
        dialogInterface.cancel();
    }
}
