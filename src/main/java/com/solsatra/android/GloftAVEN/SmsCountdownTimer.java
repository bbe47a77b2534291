/*
 * Shows a seconds countdown in the caption, ticking every 1000 ms whatever interval is passed.
 * Each tick takes 1000 from SmsModel.smsLayoutState, which must first hold the total in
 * milliseconds: from 5000 it shows 4, then 3. onFinish sets it to -1.
 */
package com.solsatra.android.GloftAVEN;

import android.os.CountDownTimer;
import android.widget.TextView;

final class SmsCountdownTimer extends CountDownTimer {
    SmsCountdownTimer(SmsModel smsModel, long millisInFuture,
                      long countDownInterval) {
        super(millisInFuture, 1000L);
    }

    @Override
    public final void onFinish() {
        SmsModel.smsLayoutState = -1;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Every second
        SmsModel.smsLayoutState -= 1000;

        try {
            ((TextView) Start.activity.findViewById(R.id.text_view_country_selection_caption)).setText(Start.activity.getString(R.string.MAINTEXT_SENDING_SMS) + "\n" +
                    (SmsModel.smsLayoutState / 1000));
        } catch (Exception e) {
        }
    }
}
