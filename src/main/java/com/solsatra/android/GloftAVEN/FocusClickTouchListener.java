/*
 * On finger lift, clicks a button without focus, then returns false so the view's own touch
 * handling still runs. An ImageButton is not a Button, so the first cast throws and the catch
 * repeats the check as an ImageButton. Any other view type throws again.
 */
package com.solsatra.android.GloftAVEN;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

final class FocusClickTouchListener implements View.OnTouchListener {
    FocusClickTouchListener(SmsModel smsModel) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            // The button click generated from touch (from touch we should apply the
            // focus before "click" as it happens on keyboard
            Button b = (Button) v;

            if ((event.getAction() == MotionEvent.ACTION_UP) && (!b.hasFocus()))
                b.performClick();

        } catch (Exception e) {
            ImageButton b = (ImageButton) v;

            if ((event.getAction() == MotionEvent.ACTION_UP) && (!b.hasFocus()))
                b.performClick();
        }
        return false;
    }
}
