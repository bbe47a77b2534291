/*
 * Dialog button handler that ends the whole process with exit status zero on any click.
 */
package com.solsatra.android.GloftAVEN;

import android.content.DialogInterface;

final class GameExitClickListener implements DialogInterface.OnClickListener
{
	GameExitClickListener(StartGame s)
	{
	}
	
	@Override
	public final void
	onClick(DialogInterface dialog, int id)
	{
		System.exit(0);
	}
}
