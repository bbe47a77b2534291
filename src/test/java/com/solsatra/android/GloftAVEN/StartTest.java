/*
 * Drives the Start activity through Robolectric as a phone would run it, checking which layout
 * each step shows, which buttons are visible and what lands in the "SMSWrapperPreferences" shared
 * preferences. Before each test the app's statics and two private SmsLocaleManager fields are
 * reset, a supported device with no SIM, 1 GiB free, a UK locale and an inbox are set up, and
 * System.exit is trapped; the trap is released after each test. The helpers run the main looper
 * after each launch, click or back press, so the posted work has run before anything is asserted.
 * endsApp and reminderPosted check how the app ends: exit status 0, and notification 23426.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.wrapper.WrapperState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start as the phone runs it: start-up, main menu, language, help, exit, coming back unlocked. */
@RunWith(Host.Runner.class)
public class StartTest {
    /**
     * Kept in a field so a test can send a new intent and pause and resume the same activity that
     * launch built.
     */
    private ActivityController<Start> controller;

    @Before
    public void reset() throws Exception {
        // The app's statics live on between the tests of this class.
        Start.game = null;
        WrapperState.instanceCount = 0;
        SmsModel.carrierData = null;
        SmsModel.languageSelectionMode = false;
        SmsModel.exitDialogShown = false;
        SmsModel.finishOnBack = false;
        SmsModel.demoPending = false;
        SmsModel.lastClickedId = -1;
        // Reflection is needed because these fields are private; set(null, null) works because
        // they are static, so the next launch starts with no instance and no chosen locale.
        for (String name : new String[] {"instance", "selectedLocale"}) {
            Field field = SmsLocaleManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A model the app accepts, so launch goes past the device check; the unlisted-model test
        // swaps in "robolectric" to get the dialog.
        Host.setDevice("Google", "Pixel 4a");
        Host.setNoSim();
        // 1L << 30 is 1 GiB free, enough for the storage check.
        Host.setFreeStorage("/", 1L << 30);
        Host.setLocale(Locale.UK);
        Host.installInbox();
        // Every test traps System.exit, since the exit button, the exit dialog, the device dialog
        // and a second Start all call it.
        Host.trapExit();
    }

    @After
    public void release() {
        Host.releaseExit();
    }

    private static SharedPreferences prefs() {
        // The same preference file the app writes, so the tests can seed state before launch and
        // read it back afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Start launch() {
        // setup runs create, start and resume; the idle that follows runs what they posted, so
        // assertions see the screen the app settles on.
        controller = Robolectric.buildActivity(Start.class).setup();
        idle();
        return controller.get();
    }

    private static int layout(Start start) {
        // Identifies the current screen by the layout resource its root view was inflated from.
        return ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0).getSourceLayoutResId();
    }

    private static String text(Start start, int id) {
        return ((TextView) start.findViewById(id)).getText().toString();
    }

    private static boolean shown(Start start, int id) {
        return start.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Start start, int id) {
        // performClick returns true only when a click listener is set, so a button with no handler
        // fails here.
        assertTrue(start.findViewById(id).performClick());
        idle();
    }

    private static void back(Start start) {
        // Sends a full press, down then up, as a device does.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Runs what ends the app: System.exit(0) is trapped. */
    private static void endsApp(Runnable action) {
        try {
            action.run();
            idle();
        } catch (RuntimeException e) {
            // An exception with no recorded exit is a real failure and is rethrown; if the action
            // returned without exiting, the check below fails on a null status.
            if (Host.exitStatus() == null) {
                throw e;
            }
        }
        assertEquals(Integer.valueOf(0), Host.exitStatus());
    }

    private static boolean reminderPosted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 23426 is the notification id the tests treat as the reminder posted when the app ends.
        return shadowOf(manager).getNotification(23426) != null;
    }

    @Test
    public void unlistedModelGetsTheDeviceDialogWhoseOkEndsTheApp() {
        Host.setDevice("robolectric", "robolectric");
        Start start = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains(start.getString(R.string.config_hep_supported_model)));
        // The device list placeholder must have been replaced in the message.
        assertFalse(message.contains("(DEVICE_NAMES)"));
        endsApp(() -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertTrue(start.isFinishing());
    }

    @Test
    public void supportedModelStartsPastTheLogosOnTheMainMenu() {
        Start start = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(R.layout.layout_main_menu, layout(start));
        assertEquals(R.layout.layout_main_menu, prefs().getInt("PREFERENCES_CURRENT_LAYOUT", 0));
        assertEquals("en", prefs().getString("PREFERENCES_SELECTED_LANGUAGE", null));
        // The number is stored scrambled; unscrambled it must be a four-digit value from 1111 to
        // 9999.
        int unique = SmsWrapperUtils.unscrambleInt(prefs().getInt("PREFERENCES_UNIQUE_NUMBER", 0));
        assertTrue(String.valueOf(unique), unique >= 1111 && unique <= 9999);
    }

    @Test
    public void mainMenuBeforeAnSmsShowsTheTrialsAndTheBuyButton() {
        Start start = launch();
        // config_demo_time is in milliseconds, so 60000 would give "60"; that goes into (SECOND),
        // the result into (TIME), and the trials sentence follows after one space.
        String seconds = String.valueOf(start.getResources().getInteger(R.integer.config_demo_time) / 1000);
        String trials = String.valueOf(start.getResources().getInteger(R.integer.config_demo_attempts));
        assertEquals(start.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME).replace("(TIME)", start.getString(R.string.MAINTEXT_SECOND).replace("(SECOND)", seconds))
            + " " + start.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS).replace("(TRIALS)", trials), text(start, R.id.text_view_trials_messasge));
        for (int id : new int[] {R.id.button_play_demo, R.id.button_get_the_game, R.id.button_support, R.id.button_exit}) {
            assertTrue(shown(start, id));
        }
        for (int id : new int[] {R.id.button_get_the_game_2, R.id.button_insert_code, R.id.button_get_new_unlock_code, R.id.button_help}) {
            assertFalse(shown(start, id));
        }
    }

    @Test
    public void mainMenuAfterAnSmsWithNoTrialsLeft() {
        // Seeds a sent SMS and zero trials, stored scrambled as the app reads them.
        prefs().edit().putBoolean("PREFERENCES_SMS_WAS_SENT", true).putInt("PREFERENCES_DEMO_ATTEMPTS", SmsWrapperUtils.scrambleInt(0)).commit();
        Start start = launch();
        assertEquals(start.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS), text(start, R.id.text_view_trials_messasge));
        for (int id : new int[] {R.id.button_play_demo, R.id.button_get_the_game, R.id.button_get_the_game_2}) {
            assertFalse(shown(start, id));
        }
        for (int id : new int[] {R.id.button_insert_code, R.id.button_get_new_unlock_code, R.id.button_help, R.id.button_support, R.id.button_exit}) {
            assertTrue(shown(start, id));
        }
    }

    @Test
    public void englishDeviceChoosesAmongTheOfferedLanguages() {
        // US English, unlike the UK locale of the other tests, leads to the language choice
        // instead of the main menu.
        Host.setLocale(Locale.US);
        Start start = launch();
        assertEquals(R.layout.layout_language_selection, layout(start));
        ViewGroup menu = start.findViewById(R.id.menu_country_selection);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            labels.add(((Button) menu.getChildAt(i)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        for (int id : new int[] {R.string.DE, R.string.ES, R.string.FR, R.string.GB, R.string.IT}) {
            expected.add(start.getString(id));
        }
        // Sorted case-insensitively by label, the order the menu's buttons are expected in.
        expected.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(expected, labels);
        View french = menu.getChildAt(labels.indexOf(start.getString(R.string.FR)));
        assertTrue(french.performClick());
        assertEquals("fr", prefs().getString("PREFERENCES_SELECTED_LANGUAGE", null));
        // Choosing a language also changes the process default locale.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals(R.layout.layout_main_menu, layout(start));
    }

    @Test
    public void helpAndSupportGoBackToTheMainMenu() {
        // After a sent SMS the help button is shown, so it can be clicked.
        prefs().edit().putBoolean("PREFERENCES_SMS_WAS_SENT", true).commit();
        Start start = launch();
        click(start, R.id.button_help);
        assertEquals(R.layout.layout_help, layout(start));
        assertEquals(start.getString(R.string.label_help_text), text(start, R.id.text_view_help));
        click(start, R.id.sk_back_button);
        assertEquals(R.layout.layout_main_menu, layout(start));
        click(start, R.id.button_support);
        assertEquals(start.getString(R.string.MAINTEXT_SUPPORT), text(start, R.id.text_view_help));
        // The back key returns from support just as the soft-key back button returns from help.
        back(start);
        assertEquals(R.layout.layout_main_menu, layout(start));
    }

    @Test
    public void backAsksBeforeExitAndYesEndsTheAppWithAReminder() {
        Start start = launch();
        back(start);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.MAINTEXT_CONFIRMATION_EXIT), shadowOf(dialog).getMessage().toString());
        // No closes the dialog and keeps the app on the main menu.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(start.isFinishing());
        assertEquals(R.layout.layout_main_menu, layout(start));
        back(start);
        // A second back press makes a new dialog, which is why the latest one is fetched again.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        endsApp(() -> again.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertTrue(start.isFinishing());
        assertTrue(reminderPosted());
    }

    @Test
    public void exitButtonEndsTheApp() {
        Start start = launch();
        endsApp(() -> start.findViewById(R.id.button_exit).performClick());
        assertTrue(start.isFinishing());
        assertTrue(reminderPosted());
    }

    @Test
    public void aSecondLiveStartEndsItself() {
        Start first = launch();
        ActivityController<Start> second = Robolectric.buildActivity(Start.class);
        // A second Start launched while the first is alive ends itself with status 0 and leaves
        // the first running.
        endsApp(() -> second.setup());
        assertTrue(second.get().isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void comingBackUnlockedShowsTheUnlockedScreen() {
        Start start = launch();
        // The unlocked flag is written before the new intent, which then switches Start to the
        // unlocked screen; pausing and resuming keeps that screen.
        SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", true);
        controller.newIntent(new Intent(start, Start.class));
        assertEquals(R.layout.layout_unlocked_silent, layout(start));
        controller.pause().resume();
        assertEquals(R.layout.layout_unlocked_silent, layout(start));
        assertTrue(shown(start, R.id.button_play_full_game));
        assertTrue(shown(start, R.id.button_exit));
    }
}
