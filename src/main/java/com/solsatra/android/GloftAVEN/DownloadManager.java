/*
 * Runs one download and reports its end on the UI thread. The constructor records the activity,
 * sets UpdateState.downloadActive, posts DownloadSetupTask and loads the error messages.
 * startDownload cleans the URL and runs DownloadTask on its own thread. notifyFinished clears the
 * flag, posts DialogDismissTask when a dialog exists, and posts DownloadFinishTask unless
 * finished is true. hostActivity and the flags are static, so a new manager replaces the previous
 * activity.
 */
package com.solsatra.android.GloftAVEN;

import android.app.Activity;
import android.webkit.WebView;

public final class DownloadManager {
    public static String errorMessage;
    public static boolean failed = false;
    public static boolean finished = false;
    public static String ioErrorMessage;
    public static boolean ready = true;
    static WebView webView = null;
    public static Activity hostActivity;
    static String userAgent = null;
    private static String savedState = null;
    String progressText = "";
    String urlPath = "";
    DownloadDialog dialog = null;

    public static void clearState() {
        savedState = null;
    }

    public final void notifyFinished(DownloadCallback parent) {
        UpdateState.downloadActive = false;

        if (hostActivity != null && dialog != null) {
            hostActivity.runOnUiThread(new DialogDismissTask(this));
        }

        if (!finished) {
            hostActivity.runOnUiThread(new DownloadFinishTask(this, parent));
        }
    }

    DownloadManager(Activity activity, boolean isPortrait) {
        hostActivity = activity;
        UpdateState.downloadActive = true;
        hostActivity.runOnUiThread(new DownloadSetupTask(this));

        // The messages are read once here, in the locale that is current at construction, so a
        // later language change does not affect them.
        ioErrorMessage = hostActivity.getString(R.string.string_error_io_exception);

        if (ioErrorMessage.equals("")) {
            ioErrorMessage = hostActivity.getString(R.string.string_error_io_exception);
        }

        errorMessage = hostActivity.getString(R.string.string_error_exception);

        if (errorMessage.equals("")) {
            errorMessage = hostActivity.getString(R.string.string_error_exception);
        }

        String tempString = hostActivity.getString(R.string.string_downloading);

        if (tempString.equals("")) {
            tempString = hostActivity.getString(R.string.string_downloading);
        }

        tempString = hostActivity.getString(R.string.string_download_finish_dialog_successfull);

        if (tempString.equals("")) {
            tempString = hostActivity.getString(R.string.string_download_finish_dialog_successfull);
        }

        ready = true;
    }

    public final void startDownload(String urlPath, DownloadCallback parent) {
        String urlLine = "********* UrlPath: " + urlPath;
        String userAgentLine = "********* UserAgent: " + userAgent;

        this.urlPath = urlPath.replaceAll("\n", "");

        Thread downloadThread = new Thread(new DownloadTask(this, parent));
        // Priority 7 sits above Thread.NORM_PRIORITY (5) and below MAX_PRIORITY (10).
        downloadThread.setPriority(7);
        downloadThread.start();
    }
}
