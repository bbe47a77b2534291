/*
 * Negative-button handler that cancels the dialog, then clears SmsModel.exitDialogShown.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class StartDialogNegativeListener implements DialogInterface.OnClickListener
{
	StartDialogNegativeListener(Start s)
	{
	}
	
	@Override
	public final void
	onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		SmsModel.exitDialogShown = false;
	}
}
