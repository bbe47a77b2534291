/*
 * Click handler that, for any button, calls sendUnlockSms on the Start instance passed to its
 * constructor.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class StartRetryOnClickListener implements DialogInterface.OnClickListener
{
	private Start activity;

	StartRetryOnClickListener(Start s)
	{
		activity = s;
	}
	
	@Override
	public final void
	onClick(DialogInterface dialog, int id)
	{
		activity.sendUnlockSms();
	}
}
