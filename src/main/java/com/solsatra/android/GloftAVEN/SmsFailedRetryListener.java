/*
 * Click handler that, like SmsFailedDialogListener, swaps Start.game to the failed-send layout
 * only when a game object exists.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class SmsFailedRetryListener implements DialogInterface.OnClickListener
{
	SmsFailedRetryListener(Start s)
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
