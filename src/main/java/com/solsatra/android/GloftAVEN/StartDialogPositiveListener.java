/*
 * Positive-button handler that calls the static Start.exitApp, whichever dialog or button fired
 * it.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class StartDialogPositiveListener implements DialogInterface.OnClickListener
{
	private Start activity;
	
	StartDialogPositiveListener(Start s)
	{
		activity = s;
	}
	
	@Override
	public final void
	onClick(DialogInterface dialog, int which)
	{
		Start.exitApp();
	}
}
