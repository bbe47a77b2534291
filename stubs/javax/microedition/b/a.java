/*
 * Stand-in for the alert dialog of the J2ME-on-Android layer (javax.microedition.b.a), which is not
 * part of this project: an android.app.AlertDialog that anyone may create for an activity.
 * DownloadDialog builds its Back confirmation with it (setTitle, setButton2, setButton3 are
 * AlertDialog's own).
 */
package javax.microedition.b;

import android.app.Activity;
import android.app.AlertDialog;

public class a extends AlertDialog {
    public a(Activity activity) {
        super(activity);
    }
}
