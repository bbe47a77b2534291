/*
 * Key listener for the Back confirmation. It ignores Back presses that come within backDelayMillis
 * of the press that opened the confirmation. Once that window has passed, a press with backPressed
 * still set only clears the flag; otherwise it toggles DownloadManager.failed and cancels the
 * confirmation. It always returns false, so the key is never consumed here.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitKeyListener
implements DialogInterface.OnKeyListener {
    ExitKeyListener(DownloadDialog downloadDialog) {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            long backDelayMillis = DownloadDialog.backDelayMillis;
            // For example, if the confirmation opened at t=5000 and Back arrives at t=5400, then
            // 400 < 1000 and the press is ignored.
            if (currentTime - DownloadDialog.lastBackPressTime < backDelayMillis) return false;
            if (!DownloadDialog.backPressed) {
                DownloadManager.failed = !DownloadManager.failed;
                DownloadDialog.exitDialogShowing = false;
                dialogInterface.cancel();
                return false;
            } else {
                DownloadDialog.backPressed = false;
            }
        }
        return false;
    }
}
