/*
 * Countdown whose ticks do nothing; if it runs to the end, it reports result 2 to the SmsModel and
 * closes the SMSSender.
 */
package com.solsatra.android.GloftAVEN;

import android.os.CountDownTimer;

final class SMSTimeoutTimer extends CountDownTimer {

	private SMSSender sender;
	
	SMSTimeoutTimer(SMSSender sender, long millisInFuture, long countDownInterval) {
		super(40000, 1000);
		this.sender = sender;
	}
	
	public final void onTick(long millisUntilFinished) 
	{
		
	}
	
	public final void onFinish() 
	{
		// 2: sending failed
		sender.activity.setResult(2);
		sender.finish();
	}

}
