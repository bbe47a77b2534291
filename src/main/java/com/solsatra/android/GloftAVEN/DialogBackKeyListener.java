/*
 * Ends the app through Start.exitApp when the back key reaches the dialog. It returns false, so
 * the key event is not consumed and other keys pass through untouched.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Start.exitApp();
        }
        return false;
    }
}
