/*
 * Ends the app through Start.exitApp on any button click; which button was pressed is ignored.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        Start.exitApp();
    }
}
