/*
 * Click handler that switches the shared Start.game view to the failed-send layout, and does
 * nothing while Start.game is null.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class SmsFailedDialogListener implements DialogInterface.OnClickListener
{
	SmsFailedDialogListener(Start s)
	{
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		if (Start.game != null)
		{
			Start.game.setLayout(R.layout.layout_sms_sent_failed);
		}
	}
}
