/*
 * TimerTask that, when it fires on the timer thread, posts a ScreenChangeThread to the UI thread
 * to switch the SmsModel to the stored layout id.
 */
package com.solsatra.android.GloftAVEN;

import java.util.TimerTask;

public final class SMSScreenTimerTask extends TimerTask {

	int screenId;
	SmsModel model;
	
	public SMSScreenTimerTask(SmsModel model, int layoutId) 
	{
		screenId = layoutId;
		this.model = model;
	}
	
	public void run() 
	{
		SmsWrapperUtils.logObject("SMSScreenTimerTask: ***** run() begin"+screenId);
		Start.activity.runOnUiThread(new ScreenChangeThread(this));		
		SmsWrapperUtils.logObject("SMSScreenTimerTask: ***** run() end");
	}
	
	

}
