/*
 * Runnable that ends the demo by calling setDemoEnded on the SmsModel given to setActivity, which
 * must be set before run executes.
 */
package com.solsatra.android.GloftAVEN;

public final class GameUpdateTask implements Runnable
{
	private SmsModel activity;
	    
    public final void setActivity (SmsModel activity)
    {
    	this.activity = activity;
    }
    
	public final void run()
	{               
		activity.setDemoEnded();
		
	}
}
