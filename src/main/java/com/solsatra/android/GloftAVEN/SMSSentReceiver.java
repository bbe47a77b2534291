/*
 * Handles the broadcast for a sent SMS. It turns the result code into a toast and log message,
 * then reports 1 or 2 to the SmsModel through the sender. Finally it unregisters itself from that
 * sender, runs the sender's result handlers and closes the sender.
 */
package com.solsatra.android.GloftAVEN;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * 
 * Broadcast receiver for the event of a sent SMS
 * 
 */
final class SMSSentReceiver extends BroadcastReceiver {

	private SMSSender sender;
	
	SMSSentReceiver(SMSSender sender) 
	{
		super();
		this.sender = sender;
	}
	
	public final void onReceive(Context context, Intent intent)
	{
		SmsWrapperUtils.logObject("TYPE_SENT: onReceive()");
		// Shown when the code matches none of the cases below.
		String toastMessage = "Missing result!";
    	
    	int resultCode = getResultCode();
    	
    	switch (resultCode)
    	{
    	case Activity.RESULT_OK:
    		toastMessage = context.getString(R.string.MAINTEXT_SMS_SUCCESS);
			break;
    	case SmsManager.RESULT_ERROR_RADIO_OFF: 
    		toastMessage = "Error: Radio Off!";
    		break;
    	case SmsManager.RESULT_ERROR_NULL_PDU:  
    		toastMessage = "Error: Missing PDU!";
    		break;
    	case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
    		toastMessage = "Error: Generic Failure!";
    		break;
    	case SmsManager.RESULT_ERROR_NO_SERVICE: 
    		toastMessage = "Error: No Service!";
    		break;
		}
    	
    	SmsWrapperUtils.showToast(sender.getBaseContext(), "TYPE_SENT: " + toastMessage);
    	
    	SmsWrapperUtils.logObject("***** TYPE_SENT: resultCode: " + resultCode);
    	SmsWrapperUtils.logObject("***** TYPE_SENT: toastMessage: " + toastMessage);
    	
    	// 1: sent, 2: failed
    	int result = 2;
    	
    	if(resultCode == Activity.RESULT_OK)
    	{
    		result = 1;
    	}
		
		// Any failure here is only logged, and a throw skips the remaining steps; if unregistering
		// fails, the handlers never run and the sender stays open.
		try
		{
			sender.activity.setResult(result);
	    	sender.unregisterReceiver(this);
	    	sender.sentReceiver = null;
			
			SMSSender.cancelTimer(sender);
	    	sender.finish();
		}
    	catch(Throwable te)
    	{
    		SmsWrapperUtils.logObject(te) ;
    	}
	}

}
