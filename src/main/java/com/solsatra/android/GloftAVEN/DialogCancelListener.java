/*
 * Ends the app through Start.exitApp whenever the attached dialog gets cancelled.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        Start.exitApp();
    }
}
