/*
 * Posted through runOnUiThread, so run is called on the UI thread and no new thread starts. It
 * cancels the model's pending layoutTask, then shows the layout stored in the timer task; the
 * unlock check only adds a log line.
 */
package com.solsatra.android.GloftAVEN;

final class ScreenChangeThread extends Thread {

	private SMSScreenTimerTask timerTask;
	
	ScreenChangeThread(SMSScreenTimerTask timerTask) 
	{
		this.timerTask = timerTask;
	}
	
	public final void run() 
	{
		if ( timerTask.screenId == R.layout.layout_sms_sent_sucess && SmsWrapperUtils.isUnlockedFlag("PREFERENCES_GAME_UNLOCKED"))
		{
			SmsWrapperUtils.logObject("runOnUiThread(): Game was unlocked!");
		}                                        
		SmsWrapperUtils.logObject("runOnUiThread(): ***** run()");
		timerTask.model.layoutTask.cancel();
		timerTask.model.setLayout(timerTask.screenId);
	}

}
