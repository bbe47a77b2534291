/*
 * Progress dialog shown during a download. onCreate inflates the layout and caches its views,
 * updateProgress pushes values into them, and show and cancel keep DownloadState.dialogShowing in
 * step. The Back key opens a yes/no confirmation whose listener classes share this class's static
 * flags. Those listeners toggle DownloadManager.failed, set DownloadManager.finished, or just
 * close the confirmation.
 */
package com.solsatra.android.GloftAVEN;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.microedition.b.a;
import javax.microedition.b.n;

public final class DownloadDialog extends n {
    /**
     * This is static and overwritten by every constructor, so the most recently constructed dialog
     * decides the icons for every instance.
     */
    private static boolean customIcons = false;
    /**
     * These flags are shared with ExitKeyListener, ExitCancelListener and ExitResumeListener.
     * exitDialogShowing stops a second confirmation from opening while one is up.
     */
    public static boolean exitDialogShowing = false;
    public static boolean backPressed = false;
    public static long lastBackPressTime = 0L;
    /**
     * This window, measured from lastBackPressTime, is the period during which ExitKeyListener
     * ignores Back on the confirmation.
     */
    public static long backDelayMillis = 1000L;
    private ImageView iconView = null;
    private ImageView splashView = null;
    private ProgressBar progressBar = null;
    private TextView titleView = null;
    private TextView progressText = null;
    private int progress = 0;
    /**
     * Set to this in onCreate. ExitConfirmListener dismisses it and sets it back to null.
     */
    DownloadDialog activeDialog = null;
    private Activity activity;

    public DownloadDialog(Activity act,  boolean useCustomIcons) {
        super(act);
        this.activity = act;
        customIcons = useCustomIcons;
    }

    public final void setMaxProgress(int max) {
        // This does nothing until onCreate has assigned progressBar.
        if (this.progressBar == null) {
            return;
        }
        this.progressBar.setMax(max);
    }

    @Override
    public final void cancel() {
        super.cancel();
        DownloadState.dialogShowing = false;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activeDialog = this;
        // Feature 1 is FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_downloading_dialog);
        findViewById(R.id.dowloading_icon_loading);
        findViewById(R.id.dowloading_splash_loading);
        this.iconView = (ImageView)this.findViewById(R.id.imgview_dowloading_icon);
        if (customIcons) {
            ImageView imageView = this.iconView;
            imageView.setImageResource(R.drawable.icon);
        }
        this.splashView = (ImageView)this.findViewById(R.id.imgview_dowloading_dialog_splash);
        if (customIcons) {
            ImageView imageView = this.splashView;
            imageView.setImageResource(R.drawable.backgound_update);
        }
        this.titleView = (TextView)this.findViewById(R.id.tv_downloading_title);
        this.titleView.setSelected(true);
        this.findViewById(R.id.tv_downloading_text);
        this.progressBar = (ProgressBar)this.findViewById(
                R.id.probar_downloading_dialog_progressbar);
        this.progressText = (TextView)this.findViewById(
                R.id.tv_downloading_dialog_progresstext);
        // The custom-icon path also overrides the icon set above with icon_g, and shows the app
        // name as a bold title by way of Html.fromHtml.
        if (customIcons) {
            String titleStr = this.activity.getResources().getString(R.string.MIDlet_Name);
            StringBuilder stringBuilder = new StringBuilder("<b>");
            this.titleView.setText(Html.fromHtml(stringBuilder.append(titleStr).append("</b>").toString()));
            ImageView imageView = this.iconView;
            imageView.setImageResource(R.drawable.icon_g);
            imageView = this.splashView;
            imageView.setImageResource(R.drawable.backgound_update);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        StringBuilder stringBuilder = new StringBuilder("***** onKeyDown(), keyCode: ");
        String logMessage = stringBuilder.append(keyCode).append(", event: ").append(event).toString();
        // Keycode 3 is HOME; returning false leaves it unconsumed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        }
        // Keycode 4 is BACK. The toggle runs on every Back press. When no confirmation is open
        // yet, failed is then forced to true, so it ends true whatever its earlier value was.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DownloadManager.failed = !DownloadManager.failed;
            backPressed = true;
            if (!exitDialogShowing) {
                int titleId;
                lastBackPressTime = System.currentTimeMillis();
                DownloadManager.failed = true;
                exitDialogShowing = true;
                Activity activity = this.activity;
                a confirmDialog = new a(activity);
                // Phase 2 picks the "exit" title; every other phase picks "cancel".
                titleId = DownloadState.phase == 2 ? R.string.string_confirmation_exit : R.string.string_confirmation_cancel;
                activity = this.activity;
                String title = activity.getResources().getString(titleId);
                confirmDialog.setTitle(title);
                DialogInterface.OnKeyListener onKeyListener = new ExitKeyListener(this);
                confirmDialog.setOnKeyListener(onKeyListener);
                confirmDialog.setCancelable(false);
                DialogInterface.OnCancelListener onCancelListener = new ExitCancelListener(this);
                confirmDialog.setOnCancelListener(onCancelListener);
                Activity activity2 = this.activity;
                String yesText = activity2.getResources().getString(R.string.string_COMMAND_YES);
                DialogInterface.OnClickListener onClickListener = new ExitConfirmListener(this);
                // Button3 carries Yes, which goes to ExitConfirmListener; Button2 carries No,
                // which goes to ExitResumeListener.
                confirmDialog.setButton3(yesText, onClickListener);
                activity2 = this.activity;
                String noText = activity2.getResources().getString(R.string.string_COMMAND_NO);
                DialogInterface.OnClickListener onClickListener2 = new ExitResumeListener(this);
                confirmDialog.setButton2(noText, onClickListener2);
                confirmDialog.show();
            }
            return false;
        }
        // Every key other than HOME and BACK is reported as consumed.
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, including when the
        // confirmation dialog takes focus.
        DownloadManager.clearState();
    }

    /**
     * Progress goes straight into the bar. The label shows downloadedBytes / 1024 with integer
     * division, so 1536 bytes displays as "1 kB" and anything under 1024 displays as "0 kB".
     */
    public final void updateProgress(int newProgress, int downloadedBytes) {
        this.progress = newProgress;
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            ProgressBar progressBar2 = this.progressBar;
            int currentProgress = this.progress;
            progressBar2.setProgress(currentProgress);
        }
        if (this.progressText != null) {
            TextView textView = this.progressText;
            StringBuilder stringBuilder = new StringBuilder();
            int kilobytes = downloadedBytes / 1024;
            String text = stringBuilder.append(kilobytes).append(" kB").toString();
            textView.setText(text);
        }
    }

    @Override
    public final void show() {
        super.show();
        DownloadState.dialogShowing = true;
    }
}
