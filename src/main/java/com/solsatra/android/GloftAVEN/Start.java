/*
 * Hosts a game demo that is unlocked by sending an encrypted request SMS, and routes every Android
 * lifecycle, key and dialog event to the shared SmsModel in Start.game. Config comes from a raw
 * key:value resource that loadConfigFile reads into smsConfig; applyConfig then copies it into
 * SmsWrapperState and SmsModel. sendUnlockSms packs the game, device and language fields into a
 * bit string, encrypts and encodes it, and starts the SMSSender activity with request code 666.
 * onActivityResult reads that result and the demo-end result (274), stores preferences, and
 * chooses the next layout or exits the process. State lives in static fields, so the latest
 * instance is reachable through Start.activity.
 */
package com.solsatra.android.GloftAVEN;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.LowProfileMenu;
import com.solsatra.android.wrapper.WrapperContextProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.midlet.BaseActivity;

public class Start extends BaseActivity
{
    /**
     * Shared model that survives onDestroy while SMS.buyStarted is true; onCreate reuses it rather
     * than building a new one.
     */
    public static SmsModel game;
    public static Start activity;
    /**
     * Text of the outgoing SMS, built piece by piece by appendSmsText and cleared at the start of
     * each sendUnlockSms call.
     */
    private static String smsContent = "";
    /**
     * Guards the SMS_RECEIVED receiver so it is registered at most once and unregistered only if
     * registered.
     */
    private static boolean receiverRegistered = false;
    /**
     * Delay passed to scheduleLayout and used to seed SmsModel.smsLayoutState while waiting for a
     * reply SMS.
     */
    public static int smsTimeout = 30000;
    /**
     * Mirror of the window focus, read by the key handlers to decide whether a BACK release
     * counts.
     */
    static boolean hasWindowFocus = false;
    /**
     * Set on key down and resume; a BACK key-up with this false is swallowed once instead of being
     * passed to the game.
     */
    static boolean exitKeyPending = false;
    /**
     * Stays null until loadConfigFile parses the raw resource, and is reset to null if parsing
     * throws.
     */
    private static Hashtable smsConfig = null;
    /**
     * When true, the game code and platform id come from the IGP config entries instead of
     * SmsModel and string resources.
     */
    public static boolean isIgp = false;
    public static boolean useSfrFlow = false;
    public static boolean usePiracyCheck = false;
    public static String hepSupportedModel = "";
    public static String hepSupportedManufacturer = "";
    /**
     * Loaded from resources in onCreate.
     */
    public static boolean pauseDemoOnMinimize = false;
    private static boolean isRunning = false;
    /**
     * Registered for SMS_RECEIVED only on the sent path of result 666 when
     * SmsWrapperState.pendingFlag is set.
     */
    private SMSReceiver smsReceiver = new SMSReceiver();
   
    
    /**
     * Requires a loaded smsConfig; with a null table the Hashtable lookup throws
     * NullPointerException, and a missing key returns null.
     */
    public static String getConfig(final String key) {
    	return (String) Start.smsConfig.get(key);
    }
    
    /**
     * Null pieces are skipped and each other piece is followed by one space, so the finished text
     * always ends in a space; the boolean is ignored.
     */
    private static void appendSmsText(final String s, final boolean b) {
        if (s != null) {
            Start.smsContent = String.valueOf(Start.smsContent) + s + " ";
        }
    }

    /**
     * Clears the fake-unlock flag and debug number first, so neither survives from an earlier
     * config; a null table leaves them cleared.
     */
    static void applyConfig() {
        SmsWrapperState.initialized = false;
        SmsWrapperState.pendingMessage = null;
        if (Start.smsConfig == null) {
            return;
        }
        // Only the exact value 1, in any case, turns on fake-unlock mode, which makes
        // sendUnlockSms build the code locally and send nothing.
        if (Start.smsConfig.containsKey("useFakeSMSForUnlock")) {
            SmsWrapperUtils.logObject("----------" + Start.smsConfig.get("useFakeSMSForUnlock"));
            if (((String)Start.smsConfig.get("useFakeSMSForUnlock")).equalsIgnoreCase("1")) {
                SmsWrapperState.initialized = true;
            }
        }
        // A debug number here later replaces operator field 12 as the SMS destination in
        // sendUnlockSms.
        if (Start.smsConfig.containsKey("smsDebugNumber")) {
            SmsWrapperState.pendingMessage = (String)Start.smsConfig.get("smsDebugNumber");
        }
        if (Start.smsConfig.containsKey("debugCountryISO")) {
            SmsWrapperState.pendingTitle = (String)Start.smsConfig.get("debugCountryISO");
        }
        if (Start.smsConfig.containsKey("SMSFullGameURL")) {
            SmsModel.fullVersionUrl = (String)Start.smsConfig.get("SMSFullGameURL");
            // Drops the first character and the last two; for an 11-character value only the
            // characters at indexes 1 to 8 are kept.
            SmsModel.fullVersionUrl = SmsModel.fullVersionUrl.substring(1, SmsModel.fullVersionUrl.length() - 2);
        }
    }
    
    static void loadConfigFile() {
        final Context context = SmsWrapperUtils.getContext();
        // getIdentifier returns 0 when no such raw resource exists, and the existing table is then
        // kept as it is.
        final int identifier = context.getResources().getIdentifier("sms_configs_content", "raw", context.getPackageName());
        if (identifier == 0) {
            return;
        }
        Start.smsConfig = new Hashtable();
        
        final InputStream openRawResource = context.getResources().openRawResource(identifier);
        try {
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRawResource, "UTF-8"));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                
                SmsWrapperUtils.logObject("line" + line);
                
                // Each line holds "key:value".
                final int index = line.indexOf(":");
                // Splits at the first colon, so values may contain colons; a later duplicate key
                // overwrites the earlier one, and a line with no colon makes substring throw,
                // which discards the whole table.
                Start.smsConfig.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        } catch (Exception ex) {
            // Any read or parse error leaves smsConfig null, which later getConfig calls must not
            // meet.
            Start.smsConfig = null;
        }
    }
    
    public static void exitApp() {
        SmsWrapperUtils.logObject("call Exit wrapper");
        // While a purchase from inside the demo is running and the demo has not ended, exit goes
        // back to the full-game flow instead of ending the process.
        if (SMS.buyStarted && !SmsModel.demoEnded) {
            SmsModel.comeBackFromFullGame();
        }
        else {
            if (Start.game != null) {
                // Flags the demo as pending before the model is destroyed below.
                SmsModel.demoPending = true;
            }
            // Clears the demo-end flag so the next launch does not see this session as ended.
            SmsWrapperUtils.putPreference("PREFERENCES_DEMO_APPLICATION_END", false);
            if (javax.microedition.midlet.a.MW != null) {
                javax.microedition.midlet.a.MW.finish();
            }
            if (Start.game != null) {
                SmsModel.onDestroy();
            }
            if (javax.microedition.midlet.a.MX != null) {
                javax.microedition.midlet.a.MX.finish();
            }
            // The activity is finished before the process is killed; exceptions from the unlock
            // check below are swallowed so System.exit is always reached.
            Start.activity.gV();
            Start.activity.finish();
            try {
                if (javax.microedition.midlet.a.MW != null) {
                    // The call only runs when the launching intent carries no IS_FULL extra and
                    // the game is not yet unlocked.
                    if (!javax.microedition.midlet.a.MW.getIntent().hasExtra("IS_FULL") && !SmsWrapperUtils.isUnlockedFlag("PREFERENCES_GAME_UNLOCKED")) {
                        javax.microedition.d.a.hb();
                    }
                }
                else if (!SmsWrapperUtils.isUnlockedFlag("PREFERENCES_GAME_UNLOCKED")) {
                    javax.microedition.d.a.hb();
                }
            }
            catch (Exception ex) {}
            // Ends the whole process, so no code after exitApp returns in this branch.
            System.exit(0);
        }
    }
    
    static void handleBackKey(final boolean pending) {
        // Lets other code arm or disarm the pending-exit flag that onKeyUp checks for BACK.
        Start.exitKeyPending = pending;
    }

    /**
     * Removes any notification this app shows under id 23426 whenever the activity is created or
     * re-entered.
     */
    private void cancelNotification() {
        ((NotificationManager)this.getSystemService("notification")).cancel(23426);
    }
    
    private static String readSerialKey() {
        String s = null;
        // A missing resource gives identifier 0, openRawResource then throws, and the catch
        // returns null.
        final int identifier = Start.activity.getResources().getIdentifier("serialkey", "raw", SmsModel.packageName);
        try {
            final InputStream openRawResource = Start.activity.getResources().openRawResource(identifier);
            // Reads the whole resource in one call, sized by available(), and decodes it with the
            // platform default charset.
            final int available = openRawResource.available();
            final byte[] b = new byte[available];
            openRawResource.read(b, 0, available);
            openRawResource.close();
            s = new String(b);
        }
        catch (Exception ex) {
            s = null;
        }
        return s;
    }
    
    /**
     * Builds the unlock request and hands it to the SMSSender activity; the result comes back in
     * onActivityResult under request code 666.
     */
    public final void sendUnlockSms() {
        // Operator field 11 is an optional prefix word for the SMS text, and field 12 is the
        // destination number.
        final String operatorField = Start.game.getOperatorField(11);
        String s = Start.game.getOperatorField(12);
        if (SmsWrapperState.pendingMessage != null) {
            s = SmsWrapperState.pendingMessage;
        }
        final String upperCase = SmsWrapperUtils.getStringPreference("PREFERENCES_SELECTED_LANGUAGE").toUpperCase();
        final String operatorField2 = Start.game.getOperatorField(0);
        Start.smsContent = "";
        if (SmsWrapperState.initialized) {
            // In fake-unlock mode the code is the stored unique number XORed with a constant,
            // written only into smsContent; no intent is started, so no 666 result follows from
            // this call.
            appendSmsText("Your unlock code for your game is: " + (0xD0A4 ^ SmsWrapperUtils.getUniqueNumber("PREFERENCES_UNIQUE_NUMBER")) + ". Thanks for buying!", false);
        }
        else {
        	String content = "";
            // Header is the eight characters 10000000, already a whole byte, before any tagged
            // field.
            String s2 = String.valueOf(100000) + "00";
            
            // Each field is a six-character binary tag plus its encoded value; tag 000000 carries
            // the game code, taken from the purchase, the IGP config or SmsModel in that order of
            // priority.
            if (SMS.buyStarted) {
                content = s2 + SmsWrapperUtils.encodeBinaryOperation("000000", SMS.gameCode);
                SmsWrapperUtils.logObject("1 ENCRYPTION_GAMECODE =  " + SMS.gameCode);
            }
            else if (Start.isIgp) {
            	content = s2 + SmsWrapperUtils.encodeBinaryOperation("000000", Start.getConfig("SMSGameCodeIGP"));
                SmsWrapperUtils.logObject("2 ENCRYPTION_GAMECODE =  " + Start.getConfig("SMSGameCodeIGP"));
            }
            else {
            	content = s2 + SmsWrapperUtils.encodeBinaryOperation("000000", SmsModel.gameCode);
                SmsWrapperUtils.logObject("3 ENCRYPTION_GAMECODE =  " + SmsModel.gameCode);
            }
            
            // The stored unique number is kept scrambled and is unscrambled before it is sent
            // under tag 000001.
            final int unscrambleInt = SmsWrapperUtils.unscrambleInt(SmsWrapperUtils.getUniqueNumber("PREFERENCES_UNIQUE_NUMBER"));
            SmsWrapperUtils.logObject(" randomCode " + unscrambleInt);
            
            content = content + SmsWrapperUtils.encodeBinaryOperation("000001", Integer.toString(unscrambleInt));
            
            // The purchase title is used as platform id only when it is non-null and not blank or
            // 0; otherwise the IGP config or the phone-model string resource is used.
            if (SMS.buyStarted && SMS.gameTitle != null && !SMS.gameTitle.equalsIgnoreCase("") && !SMS.gameTitle.equalsIgnoreCase("0")) {
            	content += SmsWrapperUtils.encodeBinaryOperation("000010", SMS.gameTitle);
                SmsWrapperUtils.logObject("1 ENCRYPTION_PLATFORMID " + SMS.gameTitle);
            }
            else if (Start.isIgp) {
            	content += SmsWrapperUtils.encodeBinaryOperation("000010", Start.getConfig("SMSPhoneModel"));
                SmsWrapperUtils.logObject("2 ENCRYPTION_PLATFORMID " + Start.getConfig("SMSPhoneModel"));
            }
            else {
            	content += SmsWrapperUtils.encodeBinaryOperation("000010", this.getString(R.string.config_phone_model));
                SmsWrapperUtils.logObject("3 ENCRYPTION_PLATFORMID " + this.getString(R.string.config_phone_model));
            }
            
            content += SmsWrapperUtils.encodeBinaryOperation("000011", operatorField2);
            SmsWrapperUtils.logObject(" ENCRYPTION_PROFILEID " + operatorField2);
            
            content +=  SmsWrapperUtils.encodeBinaryOperation("000100", upperCase);
            SmsWrapperUtils.logObject(" ENCRYPTION_LANGUAGE " + upperCase);
            
            // Request type is 9 for an in-demo purchase; otherwise operator field 13, falling back
            // to 2 when field 1 contains retail in any case, else 0.
            if (SMS.buyStarted) {
            	content += SmsWrapperUtils.encodeBinaryOperation("000101", "9");
                SmsWrapperUtils.logObject("This is a DIGP unlock request.");
            }
            else {
                String operatorField3 = Start.game.getOperatorField(13);
                if (SMSProfileManager.isNullOrEmpty(operatorField3)) {
                    if (Start.game.getOperatorField(1).toLowerCase().indexOf("retail") != -1) {
                        operatorField3 = "2";
                    }
                    else {
                        operatorField3 = "0";
                    }
                    SmsWrapperUtils.logObject("!!!SMSProfile's type is invalid!!! Forcing type to: " + operatorField3);
                }
                SmsWrapperUtils.logObject(" ENCRYPTION_REQUESTTYPE " + operatorField3);
                
                content +=  SmsWrapperUtils.encodeBinaryOperation("000101", operatorField3);
                
            }
            
            // Only purchases add tag 001001 with the original game code and tag 001010 with the
            // page code.
            if (SMS.buyStarted) {
                if (Start.isIgp) {
                	content +=  SmsWrapperUtils.encodeBinaryOperation("001001", Start.getConfig("SMSGameCodeIGP"));
                    SmsWrapperUtils.logObject("1 ENCRYPTION_ORIGINALIGP " + Start.getConfig("SMSGameCodeIGP"));
                }
                else {
                	content += SmsWrapperUtils.encodeBinaryOperation("001001", SmsModel.gameCode);
                    SmsWrapperUtils.logObject("2 ENCRYPTION_ORIGINALIGP " + SmsModel.gameCode);
                }
                content +=  SmsWrapperUtils.encodeBinaryOperation("001010", SMS.pageCode);
                SmsWrapperUtils.logObject("ENCRYPTION_SCREEN " + SMS.pageCode);
                
            }
            final String serialKey = readSerialKey();
            // A serial key of one character or less is left out of the request.
            if (serialKey != null && serialKey.length() > 1) {
            	content += SmsWrapperUtils.encodeBinaryOperation("000111", serialKey);
            }
            SmsWrapperUtils.logObject("1 binaryData length= " + content.length() + ":" + content);
            // Pad the bit string to a whole number of bytes.
            if (content.length() % 8 != 0) {
                String s5;
                do {
                    s5 = String.valueOf(content) + "0";
                    content = s5;
                } while (s5.length() % 8 != 0);
            }
            SmsWrapperUtils.logObject("2 binaryData length= " + content.length() + ":" + content);
            final byte[] key = CipherUtil.hexToBytes("REPLACE_WITH_SMS_KEY_HEX");
            final byte[] bytes = SmsWrapperUtils.binaryStringToBytes(content);
            // The padded bit string becomes bytes, is encrypted, then turned into characters by
            // BinaryEncoder so it can travel as SMS text.
            final byte[] encrypted = CipherUtil.encrypt(bytes, key);
            final char[] encodedChars = new BinaryEncoder().encode(encrypted);
            final String encoded = "" + new String(encodedChars);
            // Message text is the optional prefix, the order keyword and the encoded payload, each
            // followed by a space.
            if (!operatorField.equalsIgnoreCase("")) {
                appendSmsText(operatorField, false);
            }
            appendSmsText("SolsatraOrder", false);
            appendSmsText(encoded, false);
            SmsWrapperUtils.logObject("3 m_strSMSContent= " + Start.smsContent);
            s = s.trim();
            // The trimmed destination is stored so later code can find which server number was
            // used.
            SmsWrapperUtils.putPreference("PREFERENCES_SEVER_NUMBER", s);
            Start.game.setLayout(R.layout.layout_sms_sending);
            // SMSSender is looked up by class name inside SmsModel.gamePackage, so that package
            // must declare it.
            final ComponentName componentName = new ComponentName(SmsModel.gamePackage, String.valueOf(SmsModel.gamePackage) + ".SMSSender");
            final Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra("SMS_SERVER_NUMBER", s);
            intent.putExtra("SMS_TEXT", Start.smsContent);
            this.startActivityForResult(intent, 666);
        }
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        boolean sms_sent = false;
        SmsWrapperUtils.logObject("StartSMSDemo: ***** onActivityResult()  requestCode " + n + " resultCode " + n2);
        final SmsLocaleManager instance = SmsLocaleManager.getInstance(Start.activity);
        switch (n) {
            // Result of the demo-end screen: the purchase flag is cleared first, and nothing else
            // happens unless the demo-end preference is set.
            case 274: {
                SMS.buyStarted = false;
                
                SmsWrapperUtils.logObject("DEMO_ENDED_ID: " + SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_APPLICATION_END"));
                
                if (!SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_APPLICATION_END")) {
                    break;
                }
                // Result 111 resumes the demo: the locale is restored and the scrambled attempt
                // counter goes up by one, unscrambled 2 becomes 3, unless it is negative.
                if (n2 == 111) {
                    instance.applyPreferredLocale();
                    SmsWrapperUtils.putPreference("PREFERENCES_DEMO_STARTED", false);
                    final int unscrambleInt = SmsWrapperUtils.unscrambleInt(SmsWrapperUtils.getIntPreference("PREFERENCES_DEMO_ATTEMPTS", SmsModel.demoAttempts));
                    if (unscrambleInt >= 0) {
                        SmsWrapperUtils.putPreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(SmsWrapperUtils.scrambleInt(unscrambleInt + 1)));
                    }
                    break;
                }
                else {
                    // Any other result ends the app, running the unlock call only for a locked
                    // game and setting the wrapper context first if none is set.
                    if (!SmsWrapperUtils.isUnlockedFlag("PREFERENCES_GAME_UNLOCKED")) {
                        try {
                            if (WrapperContextProvider.getContext() == null) {
                                WrapperContextProvider.setContext(Start.activity);
                            }
                            javax.microedition.d.a.hb();
                        }
                        catch (Exception ex) {}
                    }
                    SmsWrapperUtils.putPreference("PREFERENCES_DEMO_APPLICATION_END", false);
                    if (Start.game != null) {
                        SmsModel.onDestroy();
                    }
                    this.finish();
                    System.exit(0);
                    break;
                }
            }
            // Result of SMSSender: only result code 1 counts as sent, but fake-unlock mode always
            // treats the send as successful.
            case 666: {
                instance.applyPreferredLocale();
                if (n2 == 1) {
                    sms_sent = true;
                }
                Boolean value = sms_sent;
                if (SmsWrapperState.initialized) {
                    value = true;
                }
                if (SMS.buyStarted) {
                    // The sent flag is written only while checkUnlocked reports it unset, so a
                    // true value already stored is not overwritten by a later failure.
                    if (!SmsWrapperUtils.checkUnlocked(SmsWrapperUtils.pendingCode)) {
                        SmsWrapperUtils.putPreference(SmsWrapperUtils.pendingCode, value);
                    }
                }
                else if (!SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT")) {
                    SmsWrapperUtils.putPreference("PREFERENCES_SMS_WAS_SENT", value);
                }
                SmsWrapperUtils.logObject("s_SMSModel.smsSent: " + value);
                if (value) {
                    if (SMS.buyStarted) {
                        // On success the bill type from operator field 7 is stored under the
                        // purchase key or the demo key.
                        SmsWrapperUtils.putPreference(SmsWrapperUtils.billCode, Start.game.getOperatorField(7));
                    }
                    else {
                        SmsWrapperUtils.putPreference("PREFERENCES_BILL_TYPE", Start.game.getOperatorField(7));
                    }
                    if (SMS.buyStarted) {
                        if (Start.game != null) {
                            Start.game.setLayout(R.layout.layout_sms_sent_sucess_igp);
                        }
                    }
                    else if (SmsWrapperState.pendingFlag) {
                        // A smsLayoutState of -1 means no wait is running yet; it then takes
                        // smsTimeout and the sending screen is shown.
                        if (SmsModel.smsLayoutState == -1) {
                            SmsModel.smsLayoutState = Start.smsTimeout;
                            if (Start.game != null) {
                                Start.game.setLayout(R.layout.layout_sms_sending);
                            }
                        }
                        // Listens for an incoming SMS while the success screen is scheduled to
                        // appear after smsTimeout.
                        if (!Start.receiverRegistered) {
                            final IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                            this.registerReceiver(this.smsReceiver, intentFilter);
                            Start.receiverRegistered = true;
                        }
                        if (Start.game != null) {
                            Start.game.scheduleLayout(R.layout.layout_sms_sent_sucess, Start.smsTimeout);
                        }
                    }
                    else if (Start.game != null) {
                        Start.game.setLayout(R.layout.layout_sms_sent_sucess);
                    }
                }
                else if (n2 == 3) {
                    if (Start.game != null) {
                        Start.game.setLayout(R.layout.layout_sms_game_not_available);
                    }
                }
                else if (Start.game != null) {
                    Start.game.setLayout(R.layout.layout_sms_sent_failed);
                }
                break;
            }
        }
        // Super runs for every request code, including the two handled above.
        super.onActivityResult(n, n2, intent);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onConfigurationChanged ********** " + configuration.locale.getLanguage());
        super.onConfigurationChanged(configuration);
        // The model is told after super has applied the new configuration.
        if (Start.game != null) {
            Start.game.onConfigurationChanged();
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onCreate() ********** + Date" + DateFormat.getDateTimeInstance().format(new Date()));
        super.onCreate(bundle);
        // The static instance is set before the model is created or started, since the model and
        // helpers reach the activity through it.
        Start.activity = this;
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SmsWrapperUtils.setContext(this);
        Start.pauseDemoOnMinimize = Start.activity.getResources().getBoolean(R.integer.use_pausedemo_when_minimize);
        // A model kept alive through a purchase is reused, and onCreate is called on it again.
        if (Start.game == null) {
            Start.game = new SmsModel();
        }
        Start.game.onCreate();
        this.cancelNotification();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog dialog = null;
        // Switches to the default locale before building any dialog so its strings load in that
        // locale.
        SmsLocaleManager.selectDefaultLocale();
        switch (id) {
            // Ids other than 0 to 3 get a null dialog.
            default: {
                return dialog;
            }
            case 0: {
                // Exit confirmation cannot be cancelled by touch; its key and cancel listeners
                // still take this activity.
                dialog = new AlertDialog.Builder(this).setMessage(R.string.MAINTEXT_CONFIRMATION_EXIT).setOnKeyListener(new StartDialogKeyListener(this)).setCancelable(false).setOnCancelListener(new StartDialogCancelListener(this)).setPositiveButton(R.string.COMMAND_YES, new StartDialogPositiveListener(this)).setNegativeButton(R.string.COMMAND_NO, new StartDialogNegativeListener(this)).create();
                return dialog;
            }
            case 1: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MAINTEXT_SMS_FAILED).setNegativeButton(R.string.COMMAND_OK, null).create();
                return dialog;
            }
            case 2: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_CONFIRMATION_SMS).setPositiveButton(R.string.COMMAND_YES, new StartRetryClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedDialogListener(this)).create();
                return dialog;
            }
            case 3: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_SMS_CONFIRM_INFO).setPositiveButton(R.string.COMMAND_YES, new StartRetryOnClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedRetryListener(this)).create();
                return dialog;
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onDestroy()**********");
        super.onDestroy();
        if (Start.game != null) {
            SmsModel.onDestroy();
        }
        // The model is kept while a purchase is running so a later onCreate can continue with it.
        if (!SMS.buyStarted && Start.game != null) {
            Start.game = null;
        }
        // unregisterReceiver throws for a receiver that is not registered, so the flag is checked
        // and then cleared.
        if (Start.receiverRegistered) {
            this.unregisterReceiver(this.smsReceiver);
            Start.receiverRegistered = false;
        }
        Start.isRunning = false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        SmsWrapperUtils.logObject("***** onKeyDown(), keyCode: " + keyCode + ", event: " + keyEvent);
        // Every key press is consumed here; a BACK release only reaches the game if the window had
        // focus at this press.
        Start.exitKeyPending = Start.hasWindowFocus;
        return true;
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        SmsWrapperUtils.logObject("***** onKeyUp(), keyCode: " + keyCode + ", event: " + keyEvent);
        if (this.getWindow() == null) {
            return false;
        }
        // Example: BACK pressed while another window had focus sets the flag false, and if focus
        // returns before release, that release is swallowed and only arms the flag.
        if (keyCode == KeyEvent.KEYCODE_BACK && !Start.exitKeyPending && Start.hasWindowFocus) {
            Start.exitKeyPending = true;
            return false;
        }
        switch (keyCode) {
            default: {
                return false;
            }
            case KeyEvent.KEYCODE_SEARCH: {
                return true;
            }
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // Only the first event of a press is forwarded, so holding the key does not repeat
                // the action.
                if (keyEvent.getRepeatCount() == 0 && Start.game != null) {
                    return Start.game.onKeyDown(keyCode);
                }
                return false;
            }
        }
    }
    
    @Override
    protected void onNewIntent(final Intent intent) {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onNewIntent()**********");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the IS_FULL check in
        // exitApp, see the new one.
        this.setIntent(intent);
        Start.activity = this;
        SmsWrapperUtils.setContext(this);
        if (Start.game != null) {
            Start.game.onNewIntent();
        }
        this.cancelNotification();
    }
    
    @Override
    protected void onPause() {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onPause()**********");
        super.onPause();
        if (Start.game != null) {
            Start.game.onPause();
        }
        // The low-profile menu is paused only when the resource flag equals 1; onResume enables it
        // under the same flag.
        if (activity.getResources().getInteger(R.integer.use_low_profile_menu) == 1) {
        	LowProfileMenu.onPause(activity);
        }
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Drops the cached dialog and rebuilds it through onCreateDialog, which reselects the
        // default locale first.
        this.removeDialog(id);
        super.onPrepareDialog(id, this.onCreateDialog(id));
    }
    
    @Override
    protected void onResume() {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onResume()**********");
        super.onResume();
        // Re-arms the BACK handling from the current focus so a press made before the pause is not
        // held against the next one.
        Start.exitKeyPending = Start.hasWindowFocus;
        if (Start.game != null) {
            Start.game.onResume();
        }
        if (activity.getResources().getInteger(R.integer.use_low_profile_menu) == 1) {
        	LowProfileMenu.enable(activity);
            LowProfileMenu.onResume(activity);
        }
    }
    
    @Override
    protected void onStart() {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onStart() **********");
        super.onStart();
        if (Start.game != null) {
            SmsModel.onStart();
        }
    }
    
    @Override
    protected void onStop() {
        SmsWrapperUtils.logObject("********** StartSMSDemo: onStop()**********");
        super.onStop();
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Stored before the model is told so that key handling already sees the new focus state.
        Start.hasWindowFocus = hasWindowFocus;
        SmsWrapperUtils.logObject("********** Start: onWindowFocusChanged()********** hasFocus : " + hasWindowFocus);
        if (Start.game != null) {
            Start.game.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
