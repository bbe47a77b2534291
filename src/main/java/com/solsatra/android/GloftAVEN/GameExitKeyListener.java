/*
 * Dialog key handler that exits the process on the back key and reports every key event, back or
 * not, as consumed.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GameExitKeyListener implements DialogInterface.OnKeyListener
{
	/* package */GameExitKeyListener(StartGame s)
	{
	}
	
	@Override
	public final boolean
	onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.exit(0);
		}
		return true;
	}
}
