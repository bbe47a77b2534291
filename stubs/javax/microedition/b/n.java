/*
 * Stand-in for the dialog base of the J2ME-on-Android layer (javax.microedition.b.n), which is not
 * part of this project: a plain android.app.Dialog bound to the activity. DownloadDialog extends it.
 */
package javax.microedition.b;

import android.app.Activity;
import android.app.Dialog;

public class n extends Dialog {
    public n(Activity activity) {
        super(activity);
    }
}
