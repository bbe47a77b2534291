/*
 * Checks the rules under the purchase flow: the action getAction picks for a SIM and a set of
 * carrier profiles, how a profile's carrier field matches a network code, the exact bits of the
 * order Start builds, and the result code SMSSender gives for the radio's answer. Setup and
 * teardown go through a PurchaseTest instance, so both classes reset the app's statics the same
 * way. action() closes the app and resets its statics for each case, so cases in one test do not
 * see each other's profiles or SIM.
 */
package com.solsatra.android.GloftAVEN;

import static com.solsatra.android.GloftAVEN.PurchaseTest.buyMenuOf;
import static com.solsatra.android.GloftAVEN.PurchaseTest.click;
import static com.solsatra.android.GloftAVEN.PurchaseTest.order;
import static com.solsatra.android.GloftAVEN.PurchaseTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** The rules the purchase rests on: what Get the game does for a SIM, carrier matching, the order, the radio's result. */
@RunWith(Host.Runner.class)
public class PurchaseRulesTest
{
  /**
   * Used only for its setup and teardown; the flow helpers are PurchaseTest's statics.
   */
  private final PurchaseTest phone = new PurchaseTest();

  @Before
  public void newPhone() throws Exception
  {
    phone.newPhone();
  }

  @After
  public void closeApp()
  {
    phone.closeApp();
  }

  /**
   * Start in a new process with this SIM ("de:26291", or null for none) and the shipped profiles, or only those
   * named ("106"); "102=..." gives profile 102 that carrier field. Answers getAction, with the chosen profile after 4.
   */
  private static String action(String sim, String... profiles) throws Exception
  {
    // The Start from the previous case is torn down and the statics reset before this case's
    // profiles and SIM are set.
    PurchaseTest.close();
    PurchaseTest.newProcess();
    if (profiles.length > 0)
    {
      // Profiles are loaded here, ahead of start(), so the edits below are in SmsModel.carrierData
      // when getAction runs.
      SmsWrapperUtils.setContext(RuntimeEnvironment.getApplication());
      SmsModel.carrierData = new SMSProfileManager();
      SmsModel.carrierData.loadProfiles();
      List<String> keep = new ArrayList<>();
      for (String profile : profiles)
        if (profile.contains("="))
          ((SMSProfile) SmsModel.carrierData.profiles.get(profile.substring(0, 3))).setProperty(3, profile.substring(4));
        else
          keep.add(profile);
      if (!keep.isEmpty())
        SmsModel.carrierData.profiles.keySet().retainAll(keep);
    }
    Host.setLocale(Locale.UK);
    if (sim == null)
      Host.setNoSim();
    else
      Host.setSim(sim.substring(0, 2), sim.substring(3));
    PurchaseTest.start();
    int action = SmsModel.getAction();
    // Action 4 is reported with its profile, such as "4:104"; any other action is the bare number.
    return action == 4 ? "4:" + SmsModel.getOperatorField(0) : String.valueOf(action);
  }

  @Test
  public void getActionFollowsTheSim() throws Exception
  {
    assertEquals("1", action(null));
    assertEquals("4:104", action("gb:23591"));
    assertEquals("3", action("de:26201"));
    assertEquals("4:103", action("at:99901"));
    assertEquals("0", action("us:310260"));
    assertEquals("0", action("es:21401", "108"));
    assertEquals("4:106", action("fr:20801", "106"));
  }

  @Test
  public void carrierMatching() throws Exception
  {
    assertEquals("4:101", action("de:26292"));
    // By these cases, square brackets list full network codes: 26294 matches when listed, while
    // 23494 on a German SIM does not once only 26294 is listed.
    assertEquals("4:102", action("de:26294", "102=Mobilux[23494|26294](94)"));
    assertEquals("3", action("de:23494", "102=Mobilux[26294](94)"));
    // Two entries joined by '~' with angle-bracket endings; 26298 matches profile 102 through the
    // ending 98.
    assertEquals("4:102", action("de:26298", "102=Mobilux<93>~Mobilux Partner<97|98>(93|97|98)"));
    assertEquals("4:106", action("fr:20810"));
    // Narrowing profile 106 to ending 01 leaves 20810 unmatched, so the action drops to 3.
    assertEquals("3", action("fr:20810", "106=Orange<01>(01)"));
  }

  @Test
  public void theOrderCarriesGameCodeUniqueNumberPlatformProfileLanguageAndType() throws Exception
  {
    PurchaseTest.start();
    buyMenuOf("France", null);
    click(R.id.button_get_the_game_confirmed);
    Intent order = order().intent;
    assertEquals("55506", order.getStringExtra("SMS_SERVER_NUMBER"));
    String[] words = order.getStringExtra("SMS_TEXT").split(" ");
    assertEquals(Arrays.asList("AVEN", "SolsatraOrder"), Arrays.asList(words).subList(0, 2));

    // Each payload byte is XORed with the key byte at i modulo the key length, then written as 8
    // binary digits.
    byte[] data = Base64.getDecoder().decode(words[2]);
    byte[] key = CipherUtil.hexToBytes("REPLACE_WITH_SMS_KEY_HEX");
    StringBuilder sent = new StringBuilder();
    for (int i = 0; i < data.length; i++)
      sent.append(bits((data[i] ^ key[i % key.length]) & 0xFF, 8));

    // The stored unique number, XORed with the constant and rotated right 9 bits, the same
    // scramble unlockCode uses; bits() asserts it fits 14 bits.
    int unique = Integer.rotateRight(PurchaseTest.uniqueNumber() ^ -1412576048, 9);
    // Header 10000000, then six code and value pairs in this order; profile 106 is what France
    // gives, and the language "EN" read in base 36 is 14 × 36 + 23 = 527, which fits 11 bits.
    StringBuilder fields = new StringBuilder("10000000")
        .append("000000").append(bits(Long.parseLong(string(R.string.config_game_code), 36), 21))
        .append("000001").append(bits(unique, 14))
        .append("000010").append(bits(Long.parseLong(string(R.string.config_phone_model)), 15))
        .append("000011").append(bits(106, 14))
        .append("000100").append(bits(Long.parseLong("EN", 36), 11))
        .append("000101").append(bits(0, 6));
    // Zeros fill the last byte: 8 + 6 × 6 + 81 value bits = 125, so three zeros make 128 bits, 16
    // bytes.
    while (fields.length() % 8 != 0)
      fields.append('0');
    assertEquals(fields.toString(), sent.toString());
  }

  private static String bits(long value, int size)
  {
    // Left-padded with zeros to size; the assertion fails when the value needs more digits, and a
    // negative value always gives 64.
    String bits = Long.toBinaryString(value);
    assertTrue(bits.length() <= size);
    return "0".repeat(size - bits.length()) + bits;
  }

  @Test
  public void theSenderReportsOneOnlyWhenTheRadioSentTheMessage() throws Exception
  {
    // Only the routing and result are checked here, so the text's payload does not need to be a
    // real order.
    Intent order = new Intent().putExtra("SMS_SERVER_NUMBER", "55506").putExtra("SMS_TEXT", "AVEN SolsatraOrder x");
    ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
    // Each pair is the radio's result and the code SMSSender must report: RESULT_OK gives 1 and a
    // generic failure gives 2.
    for (int[] codes : new int[][] {{Activity.RESULT_OK, 1}, {SmsManager.RESULT_ERROR_GENERIC_FAILURE, 2}})
    {
      Activity sender = Robolectric.buildActivity(SMSSender.class, order).setup().get();
      // Polls every 10 ms, for up to 2 s, until a message reaches the shadow radio.
      for (int waited = 0; radio.getLastSentTextMessageParams() == null && waited < 2000; waited += 10)
        Thread.sleep(10);
      TextSmsParams sms = radio.getLastSentTextMessageParams();
      // Cleared so the next round's poll waits for its own message.
      radio.clearLastSentTextMessageParams();
      assertEquals("55506", sms.getDestinationAddress());
      // The sent PendingIntent is fired with the radio's result code, as the radio would after
      // sending.
      sms.getSentIntent().send(RuntimeEnvironment.getApplication(), codes[0], null);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(sender.isFinishing());
      assertEquals(codes[1], shadowOf(sender).getResultCode());
      // the 40 s timeout is stopped once the radio has answered
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
      assertEquals(codes[1], shadowOf(sender).getResultCode());
    }
  }
}
