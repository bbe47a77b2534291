/*
 * Activity that sends one text message while showing a sending screen. onCreate reads the server
 * number and text from the launch intent extras, starts an SMSTimeoutTimer with 40000 and 1000,
 * and starts a thread running SMSSenderStarter. sendSMS registers SMSSentReceiver for the SMS_SENT
 * broadcast that its PendingIntent fires after sending, and onDestroy unregisters it.
 */
package com.solsatra.android.GloftAVEN;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;

public class SMSSender
  extends Activity
{
  Activity activity;
  private String serverNumber;
  private String smsText;
  static CountDownTimer timeoutTimer;
  SMSSentReceiver sentReceiver;
  
  /**
   * timeoutTimer is static, so this cancels the timer most recently started by any instance,
   * whatever sender is passed. It is null until onCreate has run.
   */
  static void cancelTimer(SMSSender sender)
  {
    timeoutTimer.cancel();
  }
  
  public final void sendSMS()
  {
    SmsWrapperUtils.logObject("SMSSender: ***** sendSMS()***** ");
    PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
    
    sentReceiver = new SMSSentReceiver(this);
    // Registering before sendTextMessage means the SMS_SENT result broadcast cannot arrive before
    // a listener exists.
    registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
    
    SmsManager.getDefault().sendTextMessage(serverNumber, null, smsText, localPendingIntent, null);
    SmsWrapperUtils.logObject("***** Sent! ***** ");
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    activity = this;
    
    Drawable localDrawable = getResources().getDrawable(R.drawable.background_sms);
    getWindow().setBackgroundDrawable(localDrawable);
    
    setContentView(R.layout.layout_sms_sending);
    
    serverNumber = activity.getIntent().getStringExtra("SMS_SERVER_NUMBER");
    smsText = activity.getIntent().getStringExtra("SMS_TEXT");
    
    SmsWrapperUtils.logObject("***** m_strSMSServerNumber: " + serverNumber);
    SmsWrapperUtils.logObject("***** m_strSMSContent: " + smsText);
    
    timeoutTimer = new SMSTimeoutTimer(this, 40000L, 1000L);
    timeoutTimer.start();
    
    new Thread(new SMSSenderStarter(this)).start();
  }
  
  @Override
  public void onDestroy()
  {
    SmsWrapperUtils.logObject("SMSSender: ***** onDestroy() ***** ");
    // sentReceiver stays null if sendSMS never ran, and unregistering a receiver that was never
    // registered throws.
    if (sentReceiver != null) {
      unregisterReceiver(sentReceiver);
    }
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    SmsWrapperUtils.logObject("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
    // Without a window, no key is consumed and default handling applies.
    if (getWindow() == null) {
      return false;
    }
    // consume every key except Home (3) and Back (4)
    return (keyCode != KeyEvent.KEYCODE_HOME) && (keyCode != KeyEvent.KEYCODE_BACK);
  }
}
