/*
 * Drives the app's demo flow on a simulated phone under Host.Runner. Before each test, newPhone
 * resets the app's shared statics and sets up a phone with no SIM, a UK locale, 1 GiB free, an
 * empty inbox and a trapped System.exit. A test launches Start, clicks a demo button and builds
 * StartGame from the intent Start asked for. Looper time is advanced with idleFor to reach the
 * 30-second demo timeout, after which Start brings itself to the front. Tests that end the app go
 * through endsApp, and stopGame pauses the game and releases the exit trap after each test.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.wrapper.WrapperContextProvider;
import com.solsatra.android.wrapper.WrapperState;

import java.time.Duration;
import java.util.Locale;

import javax.microedition.midlet.a;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Playing the demo from Start's menu, and its end. */
@RunWith(Host.Runner.class)
public class DemoTest
{
  /**
   * game is set only by playDemo; gameIntent is the intent Start asked to open, reused by
   * returnFromGame to deliver the game's result back to Start.
   */
  private ActivityController<Start> start;
  private ActivityController<StartGame> game;
  private Intent gameIntent;

  /** A phone on which the app starts as a new process: the statics that the tests of this class share. */
  @Before
  public void newPhone()
  {
    // Robolectric resets the phone between tests but not the app's own statics, so those are
    // cleared first.
    newProcess();
    Host.setDevice("Google", "Pixel 4a");
    Host.setNoSim();
    Host.setLocale(Locale.UK);
    Host.setFreeStorage("/", 1L << 30);
    Host.installInbox();
    Host.trapExit();
  }

  private static void newProcess()
  {
    // A game left from an earlier test is paused before gl is dropped at the end of this method.
    if (GloftAVEN.gl != null)
      GloftAVEN.gl.pause();
    Start.game = null;
    WrapperState.instanceCount = 0;
    WrapperContextProvider.setContext(null);
    SmsModel.demoEnded = false;
    SmsModel.demoRunning = false;
    SmsModel.demoPending = false;
    SMS.buyStarted = false;
    a.MW = null;
    a.NR = false;
    GloftAVEN.gl = null;
  }

  /** Runs what ends the app: System.exit(0) is trapped. */
  private static void endsApp(Runnable action)
  {
    try
    {
      // A trapped exit surfaces as Host.Exit, a RuntimeException, possibly thrown out of the
      // action.
      action.run();
    }
    catch (RuntimeException e)
    {
      // No exit was recorded, so the exception is a real failure and is rethrown.
      if (Host.exitStatus() == null)
        throw e;
    }
    // exitStatus holds the first exit since trapExit, which must be 0.
    assertEquals(Integer.valueOf(0), Host.exitStatus());
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    // Ending the app must also have posted notification 23426.
    assertNotNull(shadowOf(notifications).getNotification(23426));
  }

  @After
  public void stopGame()
  {
    if (GloftAVEN.gl != null)
      GloftAVEN.gl.pause();
    // Without this, the exit trap would stay installed for every later test.
    Host.releaseExit();
  }

  private static SharedPreferences prefs()
  {
    return RuntimeEnvironment.getApplication().getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
  }

  private static int trials()
  {
    // The stored value is scrambled and is turned back into a count; when nothing is stored,
    // SmsModel.demoAttempts is the default.
    return SmsWrapperUtils.unscrambleInt(prefs().getInt("PREFERENCES_DEMO_ATTEMPTS", SmsModel.demoAttempts));
  }

  private static void idleFor(long ms)
  {
    // This advances the looper's clock and runs whatever falls due, without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private Start launch()
  {
    // setup takes Start through create, start and resume; the idle then runs work it posted.
    start = Robolectric.buildActivity(Start.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return start.get();
  }

  private int layout()
  {
    // Which layout Start put in its content view, read from the first child's source resource id.
    return ((ViewGroup) start.get().findViewById(android.R.id.content)).getChildAt(0).getSourceLayoutResId();
  }

  private boolean shown(int id)
  {
    return start.get().findViewById(id).getVisibility() == View.VISIBLE;
  }

  /** Clicks a Play demo button; the game that Start asks for comes to the front and runs. */
  private void playDemo(int button, long beforeGameMs) throws Exception
  {
    assertTrue(start.get().findViewById(button).performClick());
    ShadowActivity.IntentForResult started = shadowOf(start.get()).getNextStartedActivityForResult();
    // This is cleared so that broughtToFront sees only starts made after the click.
    shadowOf(start.get()).clearNextStartedActivities();
    assertEquals(274, started.requestCode);
    gameIntent = started.intent;
    // Both clocks advance together: SmsModel measures time left with real time, but runs its
    // timeout on the looper clock.
    Thread.sleep(beforeGameMs);
    idleFor(beforeGameMs);
    // Start pauses before the game is built and stops after, in the order of a real switch.
    start.pause();
    game = Robolectric.buildActivity(StartGame.class, gameIntent).setup();
    start.stop();
  }

  /** The activity Start asked to bring to the front, or null. */
  private Intent broughtToFront()
  {
    Intent intent = shadowOf(start.get()).getNextStartedActivity();
    if (intent != null)
    {
      assertEquals(new ComponentName(start.get(), Start.class), intent.getComponent());
      // Only this exact flag pair is accepted, which makes Start reuse its existing instance.
      assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
    }
    return intent;
  }

  private void returnFromGame(int result)
  {
    game.get().setResult(result);
    game.get().finish();
    game.pause();
    // This hands the result to Start under the request code it used for gameIntent.
    shadowOf(start.get()).receiveResult(gameIntent, result, null);
  }

  @Test
  public void playDemoUsesATrialAndRunsTheGame() throws Exception
  {
    launch();
    assertEquals(3, trials());
    playDemo(R.id.button_play_demo, 0);

    assertEquals(new ComponentName(start.get(), StartGame.class), gameIntent.getComponent());
    assertEquals("demo", gameIntent.getStringExtra("IS_DEMO"));
    // The trial is used up when the demo starts: 3 becomes 2.
    assertEquals(2, trials());
    // The stored integer is scrambled, so it is not the raw count 2.
    assertNotEquals(2, prefs().getInt("PREFERENCES_DEMO_ATTEMPTS", 2));
    assertTrue(prefs().getBoolean("PREFERENCES_DEMO_STARTED", false));
    assertSame(game.get(), a.MW);
    assertSame(GloftAVEN.gl, ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0));
  }

  @Test
  public void playDemoNowOnTheWillPlayDemoScreenStartsTheDemo() throws Exception
  {
    launch();
    Start.game.setLayout(R.layout.layout_will_play_demo);
    assertEquals("The demo lasts 30 seconds. Start it now?", ((TextView) start.get().findViewById(R.id.textView_play_demo)).getText().toString());
    playDemo(R.id.button_play_demo_now, 0);

    assertEquals("demo", gameIntent.getStringExtra("IS_DEMO"));
    assertEquals(2, trials());
    assertSame(game.get(), a.MW);
  }

  @Test
  public void demoTimeEndsTheDemoOnStartAndTheMenuCountsOneTrialFewer() throws Exception
  {
    launch();
    playDemo(R.id.button_play_demo, 0);
    // 29900 ms is just short of 30000, so nothing has happened yet; 100 ms more reaches the
    // timeout.
    idleFor(29900);
    assertNull(broughtToFront());
    idleFor(100);
    Intent front = broughtToFront();
    assertNotNull(front);
    assertTrue(SmsModel.demoEnded);

    game.pause();
    // Start comes back as the brought-to-front instance, receiving the intent through newIntent.
    start.restart().newIntent(front).resume();
    game.stop();
    assertEquals(R.layout.layout_demo_ended, layout());
    assertTrue(shown(R.id.button_get_the_game) && shown(R.id.button_exit));
    assertFalse(shown(R.id.button_insert_code));
    // With an SMS already sent, redrawing the layout swaps Get the game for Insert code; the flag
    // is reset afterwards.
    SmsWrapperUtils.putPreference("PREFERENCES_SMS_WAS_SENT", true);
    Start.game.setLayout(R.layout.layout_demo_ended);
    assertTrue(shown(R.id.button_insert_code) && shown(R.id.button_exit));
    assertFalse(shown(R.id.button_get_the_game));
    SmsWrapperUtils.putPreference("PREFERENCES_SMS_WAS_SENT", false);

    endsApp(() -> start.get().findViewById(R.id.button_exit).performClick());

    // A new launch: the used trial persists in preferences, so 2 are left.
    newProcess();
    launch();
    assertEquals(R.layout.layout_main_menu, layout());
    assertEquals("Each demo lasts 30 seconds. Demo trials left: 2.", ((TextView) start.get().findViewById(R.id.text_view_trials_messasge)).getText().toString());
    assertTrue(shown(R.id.button_play_demo));
  }

  @Test
  public void pausingStartKeepsTheDemoTimeLeftAndResumingGoesOnFromIt() throws Exception
  {
    launch();
    // Pausing Start now holds the demo timer.
    Start.pauseDemoOnMinimize = true;
    // 2 s of the demo pass before Start goes behind the game: SmsModel measures the time left with
    // System.currentTimeMillis (real time here) and its timeout runs on the looper's clock
    playDemo(R.id.button_play_demo, 2000);
    // 60 s pass while Start is stopped without ending the demo, so the timer is held.
    idleFor(60000);
    assertNull(broughtToFront());
    assertFalse(SmsModel.demoEnded);

    game.pause();
    start.restart().resume();
    // 2 s were used before the pause, leaving 28 s: nothing at 26 s, and the end at 28 s.
    idleFor(26000);
    assertNull(broughtToFront());
    idleFor(2000);
    assertNotNull(broughtToFront());
    assertTrue(SmsModel.demoEnded);
  }

  @Test
  public void leavingTheGameWithResult111GivesTheTrialBack() throws Exception
  {
    launch();
    playDemo(R.id.button_play_demo, 0);
    assertEquals(2, trials());

    // Result 111 gives the trial back (2 to 3), clears DEMO_STARTED and does not exit.
    returnFromGame(111);
    assertEquals(3, trials());
    assertFalse(prefs().getBoolean("PREFERENCES_DEMO_STARTED", true));
    assertNull(Host.exitStatus());
  }

  @Test
  public void leavingTheLockedGameOtherwiseEndsTheAppWithTheReminder() throws Exception
  {
    launch();
    playDemo(R.id.button_play_demo, 0);
    // Any other result ends the app, and the trial stays used.
    endsApp(() -> returnFromGame(android.app.Activity.RESULT_CANCELED));
    assertTrue(start.get().isFinishing());
    assertEquals(2, trials());
  }
}
