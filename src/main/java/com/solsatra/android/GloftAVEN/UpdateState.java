/*
 * The updater's shared flags. downloadActive is set while a DownloadManager runs its download.
 * exitRequested is set by ExitConfirmListener when the user confirms leaving; DownloadTask then
 * stops for good, and the activity ends once the dialog goes away (DownloadSetupTask).
 */
package com.solsatra.android.GloftAVEN;

public final class UpdateState {
    public static boolean downloadActive = false;
    public static boolean exitRequested = false;
}
