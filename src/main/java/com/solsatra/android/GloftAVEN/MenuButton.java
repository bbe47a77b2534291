/*
 * Builds a Button with a fixed look: white bold sans-serif text at 20 sp on the button_background
 * drawable. It is not focusable, so a touch clicks it without first giving it focus.
 */
package com.solsatra.android.GloftAVEN;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;

public final class MenuButton extends Button {
    public MenuButton(Context context) {
        super(context);

        setFocusable(false);
        setBackgroundResource(R.drawable.button_background);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        setTextColor(Color.WHITE);
        setTextSize(20);
    }
}
