/*
 * Clears exitDialogShowing whenever the confirmation is cancelled, so the next Back press in
 * DownloadDialog can open a new one.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class ExitCancelListener
implements DialogInterface.OnCancelListener {
    ExitCancelListener(DownloadDialog downloadDialog) {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DownloadDialog.exitDialogShowing = false;
    }
}
