/*
 * Click handler that calls sendUnlockSms on the Start instance given to its constructor, for any
 * button.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class StartRetryClickListener implements DialogInterface.OnClickListener
{
	private Start activity;

	StartRetryClickListener(Start s)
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
