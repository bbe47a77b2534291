/*
 * Watches incoming SMS broadcasts for an unlock message. Each PDU is decoded in turn. A message
 * from a sender accepted by validateServer, whose body passes validateUnlockCode, sets the
 * PREFERENCES_GAME_UNLOCKED preference and switches the game to the silent unlocked layout.
 */
package com.solsatra.android.GloftAVEN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

public class SMSReceiver
  extends BroadcastReceiver
{
  private boolean fromValidSender = false;
  private boolean isUnlockCode = false;
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Object[] localObject = (Object[])paramIntent.getExtras().get("pdus");
    
    SmsMessage[] arrayOfSmsMessage = new SmsMessage[localObject.length];
    for (int i = 0; i < arrayOfSmsMessage.length; i++)
    {
      arrayOfSmsMessage[i] = SmsMessage.createFromPdu((byte[])localObject[i]);
      
      // Both flags are overwritten for each message, so after the loop they describe only the last
      // PDU checked.
      fromValidSender = SmsWrapperUtils.validateServer(arrayOfSmsMessage[i].getOriginatingAddress());
      if (fromValidSender)
      {
        isUnlockCode = SmsWrapperUtils.validateUnlockCode(arrayOfSmsMessage[i].getMessageBody().toString());
        if (isUnlockCode)
        {
          SmsWrapperUtils.logObject(" ************************** SMSReceiver onReceive  ************************** ");
          SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
          
          Start.game.setLayout(R.layout.layout_unlocked_silent);
        }
      }
    }
  }
}
