/*
 * Drives Start through buying the full game by SMS and unlocking it, as a user meets each step:
 * the country and carrier menus, the buy and confirm pages, sending through SMSSender, and
 * entering or receiving the unlock code. newProcess resets every static the app keeps, some by
 * reflection, so each test starts as in a new process; start builds Start and idles the main
 * looper. The view helpers read through Start.activity and idle after each click, so the screen is
 * settled before the next check. order and send replay the hand-off to SMSSender and return its
 * result to Start. unlockCode derives the code the server would send from the stored unique
 * number, and PurchaseRulesTest reuses these helpers.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.wrapper.WrapperState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** Buying the full game by SMS and unlocking it, each job through Start as a person meets it. */
@RunWith(Host.Runner.class)
public class PurchaseTest
{
  /**
   * Static so that close(), also called from PurchaseRulesTest.action, can tear down whatever
   * start() built; null when no Start is running.
   */
  static ActivityController<Start> controller;

  /** A phone on which the app has not run yet in this process: the app's statics as a new process has them. */
  @Before
  public void newPhone() throws Exception
  {
    Host.setDevice("Google", "Pixel 4a");
    Host.setLocale(Locale.UK);
    // No SIM by default; tests that need one set it before start().
    Host.setNoSim();
    Host.setFreeStorage("/", 1L << 30);
    Host.installInbox();
    Host.trapExit();
    newProcess();
  }

  /** The app's statics as a new process has them (tests of one class share one class loader). */
  static void newProcess() throws Exception
  {
    WrapperState.instanceCount = 0;
    Start.game = null;
    // 30000 as the starting value; one test lowers it to 3000 before start().
    Start.smsTimeout = 30000;
    SMS.buyStarted = false;
    SMS.buyState = 0;
    SMS.price = "";
    SmsModel.carrierData = null;
    SmsModel.smsLayoutState = -1;
    SmsModel.enteredCode = -2;
    SmsModel.enteredCodeText = "";
    SmsModel.showOtherCountries = false;
    SmsModel.languageSelectionMode = false;
    // Fields not reachable from here are set by reflection through field(); a renamed field makes
    // setup fail with NoSuchFieldException.
    for (String name : new String[] {"countries", "carriers"})
      field(SmsModel.class, name).set(null, null);
    for (String name : new String[] {"mccCode", "mncCode"})
      field(SmsModel.class, name).set(null, "");
    field(SmsModel.class, "actionCode").set(null, -1);
    field(SmsModel.class, "recentlyBought").set(null, false);
    field(SmsModel.class, "noteRecoveryShown").set(null, false);
    // The locale manager's instance and both locales are cleared, so the next start picks up the
    // locale Host has just set.
    for (String name : new String[] {"instance", "selectedLocale", "systemLocale"})
      field(SmsLocaleManager.class, name).set(null, null);
  }

  @After
  public void closeApp()
  {
    // releaseExit runs in finally, so it happens even if closing the activity throws.
    try
    {
      close();
    }
    finally
    {
      Host.releaseExit();
    }
  }

  static void close()
  {
    // layoutTask is a static and can outlive the activity, so a pending one is cancelled before
    // Start is torn down.
    if (SmsModel.layoutTask != null)
      SmsModel.layoutTask.cancel();
    if (controller != null)
      controller.pause().stop().destroy();
    controller = null;
  }

  static Field field(Class<?> type, String name) throws Exception
  {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  static Start start()
  {
    // setup runs create, start and resume; idle then runs what those posted to the main looper, so
    // the first screen is in place.
    controller = Robolectric.buildActivity(Start.class).setup();
    idle();
    return controller.get();
  }

  static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static int layout()
  {
    // Reads through Start.activity, so it sees whichever Start last set that static.
    return ((ViewGroup) Start.activity.findViewById(android.R.id.content)).getChildAt(0).getSourceLayoutResId();
  }

  static String text(int id)
  {
    return ((TextView) Start.activity.findViewById(id)).getText().toString();
  }

  static boolean shown(int id)
  {
    return Start.activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  static void click(int id)
  {
    // The click must be handled by a listener, and the looper is idled so the screen change it
    // queues is done before the next check.
    assertTrue(Start.activity.findViewById(id).performClick());
    idle();
  }

  /** The words on the buttons of a menu that the app fills (countries, carriers). */
  static List<String> menu(int id)
  {
    // Every child is cast to Button, so the menu must hold only buttons.
    ViewGroup menu = (ViewGroup) Start.activity.findViewById(id);
    List<String> words = new ArrayList<>();
    for (int i = 0; i < menu.getChildCount(); i++)
      words.add(((Button) menu.getChildAt(i)).getText().toString());
    return words;
  }

  static void choose(int menuId, String word)
  {
    ViewGroup menu = (ViewGroup) Start.activity.findViewById(menuId);
    // The word's position in the menu picks the child to click; a word not in the menu makes
    // getChildAt return null and the test fails.
    click(menu.getChildAt(menu(menuId).indexOf(word)).getId());
  }

  static String string(int id)
  {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** Get the game, a country and (when asked) a carrier, from the main menu. */
  static void buyMenuOf(String country, String carrier)
  {
    click(R.id.button_get_the_game);
    choose(R.id.menu_country_selection, country);
    if (carrier != null)
      choose(R.id.menu_carrier_selection, carrier);
    // Fails for any country and carrier that ends anywhere but the buy menu, such as one that
    // opens the WAP site.
    assertEquals(R.layout.layout_sms_buy_menu, layout());
  }

  /** The order Start asked SMSSender to send (request 666). */
  static ShadowActivity.IntentForResult order()
  {
    // Start sends the order to SMSSender as request 666; both are checked before the intent is
    // used.
    ShadowActivity.IntentForResult order = shadowOf(Start.activity).getNextStartedActivityForResult();
    assertEquals(666, order.requestCode);
    assertEquals(SMSSender.class.getName(), order.intent.getComponent().getClassName());
    return order;
  }

  /** SMSSender runs the order, the radio answers (or stays silent for 40 s), and its result goes back to Start. */
  static TextSmsParams send(ShadowActivity.IntentForResult order, boolean radioAnswers) throws Exception
  {
    Activity sender = Robolectric.buildActivity(SMSSender.class, order.intent).setup().get();
    TextSmsParams sms;
    if (radioAnswers)
      sms = Host.answerRadio(2000);
    else
    {
      // Waits up to 2 s for the message to reach the radio before the clock is moved, so the send
      // is not skipped by the jump.
      for (int waited = 0; shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams() == null && waited < 2000; waited += 10)
        Thread.sleep(10);
      sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    }
    assertTrue(sender.isFinishing());
    // The sender's result code reaches Start as the result of request 666, and idle lets Start
    // change screen.
    shadowOf(Start.activity).receiveResult(order.intent, shadowOf(sender).getResultCode(), null);
    idle();
    return sms;
  }

  static int uniqueNumber()
  {
    // -1 when no unique number has been stored yet.
    return RuntimeEnvironment.getApplication().getSharedPreferences("SMSWrapperPreferences", 0).getInt("PREFERENCES_UNIQUE_NUMBER", -1);
  }

  /** The unlock code the billing server sends for this phone: the unique number, unscrambled, masked. */
  static String unlockCode()
  {
    // The inner part is the same 14-bit value the order carries as its unique field; the XOR with
    // 0xD0A4 turns it into the code.
    return String.valueOf(Integer.rotateRight(uniqueNumber() ^ -1412576048, 9) ^ 0xD0A4);
  }

  /** An order sent in an earlier run of the app to this server number. */
  static void orderSentBefore(String serverNumber)
  {
    // commit writes at once, so Start built after this call sees an order already sent to that
    // number.
    RuntimeEnvironment.getApplication().getSharedPreferences("SMSWrapperPreferences", 0).edit()
        .putBoolean("PREFERENCES_SMS_WAS_SENT", true).putString("PREFERENCES_SEVER_NUMBER", serverNumber).commit();
  }

  @Test
  public void withoutSimGetTheGameListsCountriesThenCarriersAndBackStepsBack()
  {
    start();
    click(R.id.button_get_the_game);
    assertEquals(R.layout.layout_country_selection, layout());
    // With no SIM every country is listed, along with the other-countries button.
    assertEquals(Arrays.asList("Austria", "France", "Germany", "Italy", "Spain", "United Kingdom"), menu(R.id.menu_country_selection));
    assertTrue(shown(R.id.button_other_countries));

    choose(R.id.menu_country_selection, "Germany");
    assertEquals(R.layout.layout_carrier_selection, layout());
    List<String> carriers = menu(R.id.menu_carrier_selection);
    // The first two carriers are compared as a set, so their order is not fixed; the third entry
    // is always other operators.
    assertEquals(new HashSet<>(Arrays.asList("Fictel", "Mobilux")), new HashSet<>(carriers.subList(0, 2)));
    assertEquals(string(R.string.MENUITEM_OTHER_OPERATORS), carriers.get(2));
    click(R.id.sk_back_button);
    assertEquals(R.layout.layout_country_selection, layout());

    choose(R.id.menu_country_selection, "Austria");
    assertEquals(R.layout.layout_sms_buy_menu, layout());
    // Austria goes straight to the buy menu with profile 103, and Back from it returns to the
    // country list.
    assertEquals("103", SmsModel.getOperatorField(0));
    click(R.id.sk_back_button);
    assertEquals(R.layout.layout_country_selection, layout());
    click(R.id.sk_back_button);
    assertEquals(R.layout.layout_main_menu, layout());
  }

  @Test
  public void simOfAShippedCarrierGoesStraightToItsBuyMenu()
  {
    Host.setSim("de", "26292");
    start();
    click(R.id.button_get_the_game);
    assertEquals(R.layout.layout_sms_buy_menu, layout());
    assertEquals("101", SmsModel.getOperatorField(0));
  }

  @Test
  public void detectedCountryIsListedWithOthersWhichListsTheRest()
  {
    Host.setSim("it", "22201");
    start();
    click(R.id.button_get_the_game);
    // A detected country is listed with one Others entry, and the other-countries button is
    // hidden.
    assertEquals(Arrays.asList("Italy", string(R.string.MENUITEM_OTHERS)), menu(R.id.menu_country_selection));
    assertFalse(shown(R.id.button_other_countries));
    // The Others entry is clicked by its id; the list it opens leaves out the detected Italy.
    click(222);
    assertEquals(R.layout.layout_country_selection, layout());
    assertEquals(Arrays.asList("Austria", "France", "Germany", "Spain", "United Kingdom"), menu(R.id.menu_country_selection));
  }

  @Test
  public void buyMenuShowsTheProfilesBuyTextOrThePriceAndLegalItsLegalText()
  {
    start();
    buyMenuOf("Italy", null);
    // Italy shows its profile's buy text; the UK carrier below shows its price text.
    assertEquals("Acquista la versione completa a 4,00 EUR (IVA inclusa).", text(R.id.textView_cost_warning));
    click(R.id.sk_back_button);

    choose(R.id.menu_country_selection, "United Kingdom");
    choose(R.id.menu_carrier_selection, "Brightcell");
    assertEquals("Buy the full version for 3.00 GBP. (VAT included)", text(R.id.textView_cost_warning));
    click(R.id.button_legal);
    assertEquals(R.layout.layout_legal, layout());
    String legal = SmsModel.getSmsText(14, 1);
    // In the shown text '^' becomes a line break, (BULLET) becomes '*' and the red markers are
    // removed, while the text between them gets a red span.
    assertEquals(legal.replace("^", "\n").replace("(BULLET)", "*").replace("(FONT_RED_BEGIN)", "").replace("(FONT_RED_END)", ""),
        text(R.id.textView_legal_text));
    Spanned shown = (Spanned) ((TextView) Start.activity.findViewById(R.id.textView_legal_text)).getText();
    ForegroundColorSpan[] red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
    assertEquals(0xFFFF0000, red[0].getForegroundColor());
    assertEquals("Ask the bill payer's permission before buying.", shown.subSequence(shown.getSpanStart(red[0]), shown.getSpanEnd(red[0])).toString());
  }

  @Test
  public void buyingInGermanyConfirmsSendsTheOrderAndShowsSuccess() throws Exception
  {
    // Lowered before start() so this test's wait for the success page is short.
    Start.smsTimeout = 3000;
    start();
    buyMenuOf("Germany", "Fictel");
    click(R.id.button_get_the_game_confirmed);
    assertEquals(R.layout.layout_sms_confirm, layout());
    assertEquals("You are about to buy the full game for 4.99 EUR. Do you confirm the purchase?", text(R.id.textView_cost_warning));
    click(R.id.button_buy_now_confirm);

    ShadowActivity.IntentForResult order = order();
    assertEquals(R.layout.layout_sms_sending, layout());
    TextSmsParams sms = send(order, true);
    // Profile 101's order goes to server number 55501.
    assertEquals("55501", sms.getDestinationAddress());
    assertTrue(sms.getText().startsWith("AVEN SolsatraOrder "));
    assertEquals(R.layout.layout_sms_sending, layout());
    // After the radio's answer the sending page counts down, from 2 to 1 after one second.
    assertEquals(string(R.string.MAINTEXT_SENDING_SMS) + "\n2", text(R.id.text_view_country_selection_caption));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(string(R.string.MAINTEXT_SENDING_SMS) + "\n1", text(R.id.text_view_country_selection_caption));

    // Real time passes in 50 ms steps for up to 10 s, idling each step, until the success page
    // shows.
    for (int waited = 0; layout() != R.layout.layout_sms_sent_sucess && waited < 10000; waited += 50)
    {
      Thread.sleep(50);
      idle();
    }
    assertEquals(R.layout.layout_sms_sent_sucess, layout());
    click(R.id.button_main_menu);
    assertEquals(R.layout.layout_main_menu, layout());
    // After a purchase the main menu offers code entry and help instead of Get the game.
    assertTrue(shown(R.id.button_insert_code));
    assertTrue(shown(R.id.button_help));
    assertFalse(shown(R.id.button_get_the_game));
  }

  @Test
  public void radioOffOrNoAnswerShowsFailedAndTryAgainSendsAgain() throws Exception
  {
    // With the radio off the order still goes to SMSSender, and its result shows the failed page.
    Host.setRadioOn(false);
    start();
    buyMenuOf("France", null);
    click(R.id.button_get_the_game_confirmed);
    send(order(), true);
    assertEquals(R.layout.layout_sms_sent_failed, layout());

    Host.setRadioOn(true);
    click(R.id.button_sms_try_again);
    // The radio then receives the message but never answers; after the timeout the failed page
    // shows again.
    assertNotNull(send(order(), false));
    assertEquals(R.layout.layout_sms_sent_failed, layout());
  }

  @Test
  public void turningThePhoneWhileSendingSendsTheOrderOnce() throws Exception
  {
    start();
    buyMenuOf("France", null);
    click(R.id.button_get_the_game_confirmed);
    ActivityController<SMSSender> sender = Robolectric.buildActivity(SMSSender.class, order().intent).setup();
    ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
    for (int waited = 0; radio.getLastSentTextMessageParams() == null && waited < 2000; waited += 10)
      Thread.sleep(10);
    // The first send is cleared, so answerRadio below sees only a send made after the turn.
    radio.clearLastSentTextMessageParams();
    Configuration turned = new Configuration(sender.get().getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    sender.configurationChange(turned);
    // No second message reaches the radio within 500 after SMSSender is recreated.
    assertNull(Host.answerRadio(500));
  }

  @Test
  public void wapProfileAndOtherOperatorsOpenTheWapSite()
  {
    start();
    String site = string(R.string.config_wap_site);
    click(R.id.button_get_the_game);
    choose(R.id.menu_country_selection, "Spain");
    // Spain opens the WAP site in a browser instead of a buy menu, and so does Germany's
    // other-operators entry.
    Intent browser = shadowOf(Start.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(site, browser.getDataString());

    choose(R.id.menu_country_selection, "Germany");
    choose(R.id.menu_carrier_selection, string(R.string.MENUITEM_OTHER_OPERATORS));
    assertEquals(site, shadowOf(Start.activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void afterAnOrderTheMainMenuOffersCodeHelpAndANewCode()
  {
    // An order already sent to 55506 changes the main menu on the next start.
    orderSentBefore("55506");
    start();
    assertEquals(R.layout.layout_main_menu, layout());
    assertTrue(shown(R.id.button_insert_code));
    assertTrue(shown(R.id.button_help));
    assertFalse(shown(R.id.button_get_the_game));
    click(R.id.button_get_new_unlock_code);
    assertEquals(R.layout.layout_note_recovery, layout());
    click(R.id.button_note_recovery);
    assertEquals(R.layout.layout_country_selection, layout());
  }

  @Test
  public void insertCodeRefusesWrongCodesAndTheRightOneUnlocksTheFullGame()
  {
    orderSentBefore("55506");
    start();
    click(R.id.button_insert_code);
    assertEquals(R.layout.layout_input_code, layout());
    assertFalse(shown(R.id.textView_wrong_code));
    // Confirming an empty field shows the failed text, and the button turns into try again.
    click(R.id.button_confirm_code);
    assertTrue(shown(R.id.textView_wrong_code));
    assertEquals(string(R.string.MAINTEXT_UNLOCK_FAILED), text(R.id.textView_wrong_code));
    assertEquals(string(R.string.MENUITEM_UNLOCK_TRY_AGAIN), text(R.id.button_confirm_code));

    EditText field = Start.activity.findViewById(R.id.editText_input_code);
    // A code one off from the right one keeps the input page.
    field.setText(String.valueOf(Integer.parseInt(unlockCode()) + 1));
    click(R.id.button_confirm_code);
    assertEquals(R.layout.layout_input_code, layout());
    field.setText(unlockCode());
    click(R.id.button_confirm_code);
    assertEquals(R.layout.layout_unlocked, layout());

    click(R.id.button_play_full_game);
    Intent game = shadowOf(Start.activity).getNextStartedActivity();
    assertEquals(StartGame.class.getName(), game.getComponent().getClassName());
    // The full game is started with extra IS_FULL set to "full".
    assertEquals("full", game.getStringExtra("IS_FULL"));
  }

  @Test
  public void onlyTheServersReplyWithTheCodeUnlocks() throws Exception
  {
    start();
    buyMenuOf("France", null);
    click(R.id.button_get_the_game_confirmed);
    send(order(), true);
    assertEquals(R.layout.layout_sms_sending, layout());
    // Neither the right code from another number nor the server's message without a code unlocks;
    // only the server's message with the code does, and it opens the silent unlocked page.
    Host.deliverSms("+33612345678", "Your code: " + unlockCode());
    Host.deliverSms("55506", "Thanks for your order");
    assertEquals(R.layout.layout_sms_sending, layout());
    Host.deliverSms("55506", "Your code: " + unlockCode());
    assertEquals(R.layout.layout_unlocked_silent, layout());
  }

  @Test
  public void theInboxScanFindsOnlyTheServersReplyWithTheCode()
  {
    orderSentBefore("55506");
    // These inbox messages are there before start; the one from another number holding the code is
    // added after.
    Host.addInboxSms("0612345678", "123456");
    Host.addInboxSms("55506", "Thanks for your order");
    start();
    String code = unlockCode();
    Host.addInboxSms("0612345678", "Your code: " + code);
    // Help scans the inbox: with no server message holding the code, it only shows the help page.
    click(R.id.button_help);
    assertEquals(R.layout.layout_help, layout());
    click(R.id.sk_back_button);

    // Once the server's reply with the code is in the inbox, help goes to the silent unlocked
    // page.
    Host.addInboxSms("55506", "Your code: " + code);
    click(R.id.button_help);
    assertEquals(R.layout.layout_unlocked_silent, layout());
  }
}
