/*
 * The updater's activity, declared as unnamed.AutoUpdate. It downloads the URL of its intent's data
 * through DownloadManager and is the download's parent. phase is 1 while the download runs and 2
 * once it is done, which makes Back on the dialog ask to exit instead of to cancel. dialogShowing
 * is kept by DownloadDialog. When the download is done, the activity's result is RESULT_OK with
 * the saved file's URI, or RESULT_CANCELED when it failed.
 */
package com.solsatra.android.GloftAVEN;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class DownloadState extends Activity implements DownloadCallback {
    public static int phase = 0;
    public static boolean dialogShowing = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The flags are static: a confirmed exit of an earlier run must not stop this one.
        DownloadManager.finished = false;
        DownloadManager.failed = false;
        UpdateState.exitRequested = false;
        phase = 1;
        boolean portrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        new DownloadManager(this, portrait).startDownload(getIntent().getDataString(), this);
    }

    @Override
    public void downloadFinished(File file) {
        phase = 2;
        if (file == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }
}
