/*
 * Tests the purchase calls the game makes on unnamed.SMS while StartGame runs in front of Start,
 * which is how the game is reached from the play-demo button. gameRunning resets the app's
 * statics, fakes a French SIM, builds Start, clicks play demo and builds StartGame from the intent
 * Start asked to run, so each test begins with the game in front and Start stopped behind it. The
 * game's calls then ask Start to return to the front, and startToFront replays that switch on the
 * two controllers. Tests then read Start's layout, the SMS that SMSSender sends and the wrapper
 * preferences written. The statics live in one class loader for all tests of the class, so the
 * resets must run before any activity is built.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.wrapper.WrapperContextProvider;
import com.solsatra.android.wrapper.WrapperState;

import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.midlet.a;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** The game's purchase calls on SMS, with StartGame running, launched from Start as in the demo. */
@RunWith(Host.Runner.class)
public class GamePurchaseTest
{
  /**
   * Start is built first and stays alive behind the game, which asks for it to return to the
   * front; game is StartGame, built from the intent that Start's demo button started.
   */
  private ActivityController<Start> start;
  private ActivityController<StartGame> game;

  /** A French SIM (one carrier, so a price), the app started anew, the demo played and the game in front. */
  @Before
  public void gameRunning() throws Exception
  {
    // An instance left by an earlier test is paused before the static is dropped; stopGame does
    // the same after each test.
    if (GloftAVEN.gl != null)
      GloftAVEN.gl.pause();
    GloftAVEN.gl = null;
    Start.game = null;
    // Every static the purchase flow reads is reset by hand, because tests of one class share one
    // class loader and would otherwise see values left by the test before.
    WrapperState.instanceCount = 0;
    WrapperContextProvider.setContext(null);
    SMS.buyStarted = false;
    SMS.buyState = 0;
    SMS.price = "";
    SmsWrapperUtils.pendingCode = "";
    SmsWrapperUtils.billCode = "";
    SmsModel.demoEnded = false;
    SmsModel.demoRunning = false;
    SmsModel.fullGameLaunched = false;
    a.MW = null;
    a.NR = false;
    Host.setDevice("Google", "Pixel 4a");
    // Country "fr" with network code 20801; with that SIM the price test expects "4.50 EUR", and
    // the order goes to server number 55506.
    Host.setSim("fr", "20801");
    Host.setLocale(Locale.UK);
    Host.setFreeStorage("/", 1L << 30);
    Host.installInbox();
    Host.trapExit();

    start = Robolectric.buildActivity(Start.class).setup();
    assertTrue(start.get().findViewById(R.id.button_play_demo).performClick());
    // The demo is started for a result; its intent is kept to build StartGame, and the
    // started-activity list is cleared so startToFront later sees only what the game asks for.
    ShadowActivity.IntentForResult demo = shadowOf(start.get()).getNextStartedActivityForResult();
    shadowOf(start.get()).clearNextStartedActivities();
    // Start is paused before the game is set up and stopped after it, the order Android uses when
    // one activity covers another.
    start.pause();
    game = Robolectric.buildActivity(StartGame.class, demo.intent).setup();
    start.stop();
    // Every test relies on this call succeeding with the game in front.
    assertTrue(unnamed.SMS.stateInitIGP2());
  }

  @After
  public void stopGame()
  {
    if (GloftAVEN.gl != null)
      GloftAVEN.gl.pause();
    Host.releaseExit();
  }

  /**
   * The wrapper's own preference file, the same one PurchaseTest.uniqueNumber reads.
   */
  private static SharedPreferences prefs()
  {
    return RuntimeEnvironment.getApplication().getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
  }

  private int layout()
  {
    // The layout on screen is identified by the resource id that Start's content view was inflated
    // from; tests compare it with R.layout ids.
    return ((ViewGroup) start.get().findViewById(android.R.id.content)).getChildAt(0).getSourceLayoutResId();
  }

  /** Start, asked by the game to come to the front, comes there. */
  private void startToFront()
  {
    // Any SMSSender launches queued before the request to bring Start forward are skipped; if no
    // Start intent was queued, intent becomes null and the test fails on getComponent.
    Intent intent = shadowOf(start.get()).getNextStartedActivity();
    while (intent.getComponent().getClassName().endsWith(".SMSSender"))
      intent = shadowOf(start.get()).getNextStartedActivity();
    assertEquals(new ComponentName(start.get(), Start.class), intent.getComponent());
    // Both flags exactly, so the running Start is reused and brought forward instead of a second
    // one being made.
    assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
    // The game is paused, Start is restarted, handed the intent through onNewIntent and resumed,
    // then the game is stopped, the same order Android uses for this switch.
    game.pause();
    start.restart().newIntent(intent).resume();
    game.stop();
  }

  @Test
  public void stateInitReadsTheWrapperActivityThatLegalBringsBack()
  {
    // getPriceIGP2 is called before getLegalIGP2, as in every test here.
    unnamed.SMS.getPriceIGP2("1", "AVEN");
    assertTrue(unnamed.SMS.getLegalIGP2());
    Intent intent = shadowOf(start.get()).getNextStartedActivity();
    assertEquals(new ComponentName(start.get(), Start.class), intent.getComponent());
  }

  @Test
  public void priceIsTheBuyTextUnlessThePageIsBoughtOrOneClickIsRemoved()
  {
    // The setup already left the French buy text in SMS.price, and the game's price call for page
    // "1" returns that same text.
    assertTrue(SMS.price, SMS.price.contains("4.50 EUR"));
    assertEquals(SMS.price, unnamed.SMS.getPriceIGP2("1", "AVEN"));

    Context context = SmsWrapperUtils.getContext();
    String price = SMS.price;
    // With the wrapper context gone and SMS.price emptied, the test still expects the same text,
    // so the result does not rest on those two alone; both are restored afterwards.
    SmsWrapperUtils.setContext(null);
    SMS.price = "";
    assertEquals(price, unnamed.SMS.getPriceIGP2("1", "AVEN"));
    SmsWrapperUtils.setContext(context);
    SMS.price = price;

    // Once page 2 is marked bought, its price comes back empty.
    SmsWrapperUtils.putPreference("PREFERENCES_BUY_GAME2", true);
    assertEquals("", unnamed.SMS.getPriceIGP2("2", "AVEN"));

    // the setting is_use_remove_one_click_flow_for_digp on, as a build of the app may ship it
    Context app = WrapperContextProvider.getContext();
    Resources shipped = app.getResources();
    // Reports true for that one setting and defers to the shipped resources for every other id;
    // the ContextWrapper below hands it out through WrapperContextProvider.
    Resources removeOneClick = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration())
    {
      @Override
      public boolean getBoolean(int id)
      {
        return id == R.integer.is_use_remove_one_click_flow_for_digp || super.getBoolean(id);
      }
    };
    WrapperContextProvider.setContext(new ContextWrapper(app)
    {
      @Override
      public Resources getResources()
      {
        return removeOneClick;
      }
    });
    // With the setting on, the page gets no price and the legal call refuses; the provider is then
    // put back to the app context.
    assertEquals("", unnamed.SMS.getPriceIGP2("1", "AVEN"));
    assertFalse(unnamed.SMS.getLegalIGP2());
    WrapperContextProvider.setContext(app);
  }

  @Test
  public void legalBringsStartToTheFrontOnTheLegalText()
  {
    unnamed.SMS.getPriceIGP2("1", "AVEN");
    assertTrue(unnamed.SMS.getLegalIGP2());
    // The legal call moves the purchase to state 3 and marks it started.
    assertEquals(3, SMS.buyState);
    assertTrue(SMS.buyStarted);
    startToFront();
    assertEquals(R.layout.layout_legal, layout());
    // The legal text names the same server number that the order is later sent to.
    assertTrue(((TextView) start.get().findViewById(R.id.textView_legal_text)).getText().toString().contains("55506"));
  }

  /** The order's fields after its 8-bit header: operation code (6 bits) then a value of the width that the operation has. */
  private static Map<String, Long> order(String text)
  {
    // The text must end with the word "SolsatraOrder" and then the Base64 payload.
    String[] words = text.trim().split(" ");
    assertEquals("SolsatraOrder", words[words.length - 2]);
    // The decoded payload goes through CipherUtil.encrypt with the key to recover the plain bytes;
    // PurchaseRulesTest reads the same payload by XOR with the key repeated.
    byte[] bytes = CipherUtil.encrypt(Base64.getDecoder().decode(words[words.length - 1]), CipherUtil.hexToBytes("REPLACE_WITH_SMS_KEY_HEX"));
    StringBuilder bits = new StringBuilder();
    // b & 0xFF keeps negative bytes to 8 digits, and the padding makes each byte exactly 8, for
    // example 5 becomes "00000101".
    for (byte b : bytes)
      bits.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
    // Value width for each 6-bit operation code; the first six are the fields PurchaseRulesTest
    // builds for Start's own order, and 001001 and 001010 carry the page code and page number in
    // the game's order.
    Map<String, Integer> widths = Map.of("000000", 21, "000001", 14, "000010", 15, "000011", 14, "000100", 11, "000101", 6, "001001", 21, "001010", 4);
    Map<String, Long> fields = new HashMap<>();
    assertEquals("10000000", bits.substring(0, 8));
    // Each step reads a 6-bit code and then that code's width; for example code 000101 at i = 8
    // takes bits 14 to 19 and moves i to 20.
    for (int i = 8; i + 6 <= bits.length(); )
    {
      String op = bits.substring(i, i + 6);
      Integer width = widths.get(op);
      if (width == null || i + 6 + width > bits.length())
        break; // the zero bits that fill the last byte
      // Values are read in base 2; if a code repeated, the later value would replace the earlier
      // one.
      fields.put(op, Long.parseLong(bits.substring(i + 6, i + 6 + width), 2));
      i += 6 + width;
    }
    return fields;
  }

  @Test
  public void buyFromTheGameSendsTheInGameOrderAndKeepsThePageBought() throws Exception
  {
    unnamed.SMS.getPriceIGP2("1", "AVEN");
    // The buy call moves the purchase to state 4 and asks Start to the front, and Start then
    // starts SMSSender for request 666.
    unnamed.SMS.stateBuyIGP2("1", "AVEN", "", "0");
    assertEquals(4, SMS.buyState);
    startToFront();
    ShadowActivity.IntentForResult send = shadowOf(start.get()).getNextStartedActivityForResult();
    assertEquals(666, send.requestCode);
    ActivityController<SMSSender> sender = Robolectric.buildActivity(SMSSender.class, send.intent).setup();
    // SMSSender sends on build; Host.answerRadio gives back the message the radio received,
    // waiting up to 2000 for it.
    TextSmsParams sms = Host.answerRadio(2000);
    assertNotNull(sms);
    assertEquals("55506", sms.getDestinationAddress());
    Map<String, Long> fields = order(sms.getText());
    // Type 9 here, where Start's own order in PurchaseRulesTest carries type 0; 001001 holds
    // "AVEN" read in base 36 and 001010 the page number 1.
    assertEquals(Long.valueOf(9), fields.get("000101"));
    assertEquals(Long.valueOf(Long.parseLong("AVEN", 36)), fields.get("001001"));
    assertEquals(Long.valueOf(1), fields.get("001010"));

    assertTrue(sender.get().isFinishing());
    // The sender's result code is handed back to Start for that request, as Android does when
    // SMSSender finishes.
    shadowOf(start.get()).receiveResult(send.intent, shadowOf(sender.get()).getResultCode(), null);
    assertEquals(R.layout.layout_sms_sent_sucess_igp, layout());
    // Page 1 is stored as bought with bill type "MT", so its price is empty afterwards, the same
    // rule the price test checks for page 2.
    assertTrue(prefs().getBoolean("PREFERENCES_BUY_GAME1", false));
    assertEquals("MT", prefs().getString("PREFERENCES_BILL_TYPE_GAME1", null));
    assertTrue(unnamed.SMS.isUrlEmpty());
    assertEquals("MT", unnamed.SMS.getGameUrl());
    assertEquals("", unnamed.SMS.getPriceIGP2("1", "AVEN"));

    // The success page's main-menu button sends StartGame back to the front with the same two
    // flags and resets the purchase state to not started, state 0.
    assertTrue(start.get().findViewById(R.id.button_main_menu_IGP).performClick());
    Intent back = shadowOf(start.get()).getNextStartedActivity();
    assertEquals(new ComponentName(start.get(), StartGame.class), back.getComponent());
    assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
    assertFalse(SMS.buyStarted);
    assertEquals(0, SMS.buyState);
  }

  @Test
  public void clearWrapperDataEndsTheInGamePurchase()
  {
    unnamed.SMS.getPriceIGP2("1", "AVEN");
    unnamed.SMS.getLegalIGP2();
    startToFront();
    // Called with Start on the legal page.
    unnamed.SMS.clearWrapperData2();
    assertFalse(SMS.buyStarted);
    // Back on the legal text now goes on to Start's own buy menu instead of back to the game
    start.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    start.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // The looper is idled so any work queued by the key is done before the layout is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.layout.layout_sms_buy_menu, layout());
    // No activity is started, so the game is not brought back.
    assertNull(shadowOf(start.get()).getNextStartedActivity());
  }
}
