/*
 * Back-key handler: with no exit key pending and with window focus, it calls Start.handleBackKey;
 * otherwise a non-repeat press cancels the dialog, or only clears SmsModel.finishOnBack when that
 * flag is set.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StartDialogKeyListener implements DialogInterface.OnKeyListener
{
	/* package */StartDialogKeyListener(Start s)
	{
	}
	
	@Override
	public final boolean
	onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (Start.exitKeyPending == false) && Start.hasWindowFocus == true)
		{
			Start.handleBackKey(true);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (SmsModel.finishOnBack == false)
			{
				SmsModel.exitDialogShown = false;
				dialog.cancel();
			}
			else
			{
				SmsModel.finishOnBack = false;
			}
		}

		return false;
	}
}
