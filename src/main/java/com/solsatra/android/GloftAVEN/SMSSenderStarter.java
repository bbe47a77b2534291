/*
 * Runnable that waits 200 ms, carrying on even if interrupted, and then asks the SMSSender to send
 * the message.
 */
package com.solsatra.android.GloftAVEN;

final class SMSSenderStarter implements Runnable {

	private SMSSender sender;
	
	SMSSenderStarter(SMSSender sender) 
	{
		this.sender = sender;
	}
	
	public final void run() 
	{
	    try
	    {
	        Thread.sleep(200);
	    }
	    catch (InterruptedException ex)
	    {
	    	
	    }
	    
	    sender.sendSMS();
	    
	}

}
