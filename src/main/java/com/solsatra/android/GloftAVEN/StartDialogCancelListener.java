/*
 * Cancel handler that clears SmsModel.exitDialogShown once the dialog is cancelled.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class StartDialogCancelListener implements DialogInterface.OnCancelListener
{
	StartDialogCancelListener(Start s)
	{
	}
	
	@Override
	public final void
	onCancel(DialogInterface dialog)
	{
		SmsModel.exitDialogShown = false;
	}
}
