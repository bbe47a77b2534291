package com.solsatra.android.GloftAVEN;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResScratchTest {
    static void dump(String tag, Start s) {
        StringBuilder b = new StringBuilder(tag + " layout=" + s.getResources().getResourceEntryName(
            shadowOf(s).getContentView() == null ? 0 : 0x7f000000 | 0));
        System.out.println(b);
    }
    static void walk(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(" [" + (v instanceof Button ? "B:" : "T:") + ((TextView) v).getText() + "]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }
    static String show(Start s) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder o = new StringBuilder();
        walk(s.getWindow().getDecorView(), o);
        int id = SmsWrapperUtils.getIntPreference("PREFERENCES_CURRENT_LAYOUT", 0);
        String r = (id != 0 ? s.getResources().getResourceEntryName(id) : "?") + ":" + o;
        System.out.println("SCREEN " + r);
        return r;
    }
    static void click(Start s, String text) {
        clickIn(s.getWindow().getDecorView(), text);
    }
    static boolean clickIn(View v, String text) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.contentEquals(((Button) v).getText())) { v.performClick(); return true; }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickIn(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
    Start start() {
        Host.trapExit();
        return Robolectric.buildActivity(Start.class).setup().get();
    }
    @Test public void english() {
        Host.setDevice("Google", "Pixel 4a");
        Host.setNoSim();
        Start s = start();
        show(s);
        click(s, "Deutsch"); show(s);
        click(s, "Get the game"); show(s);
        click(s, "Germany"); show(s);
        click(s, "Fictel"); show(s);
        click(s, "Legal notice"); show(s);
    }
    @Test public void german_sim() {
        Host.setDevice("Google", "Pixel 4a");
        Host.setSim("de", "26291");
        Host.setLocale(Locale.GERMANY);
        Start s = start();
        show(s);
        click(s, "Get the game"); show(s);
        click(s, "Buy"); show(s);
    }
    @Test public void uk() {
        Host.setDevice("Google", "Pixel 4a");
        Host.setSim("gb", "23499");
        Host.setLocale(Locale.UK);
        Start s = start();
        show(s);
        click(s, "Get the game"); show(s);
        click(s, "Other operators"); show(s);
        click(s, "Buy"); show(s);
    }
    @Test public void fr_and_wap() {
        Host.setDevice("Google", "Pixel 4a");
        Host.setSim("fr", "20899");
        Host.setLocale(Locale.FRANCE);
        Start s = start();
        show(s);
        click(s, "Get the game"); show(s);
    }
    @Test public void es_wap() {
        Host.setDevice("Google", "Pixel 4a");
        Host.setNoSim();
        Host.setLocale(new Locale("es", "ES"));
        Start s = start();
        show(s);
        click(s, "Get the game"); show(s);
        click(s, "Spain"); show(s);
        System.out.println("NEXT " + shadowOf(s).getNextStartedActivity());
    }
    @Test public void unsupported() {
        Start s = start();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DIALOG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
