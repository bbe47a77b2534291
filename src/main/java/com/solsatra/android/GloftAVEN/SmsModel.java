/*
 * Runs the SMS purchase front end that sits before a game. It shows logo screens, a main menu with
 * demo and buy options, country and carrier choices built from SMS profiles, legal and cost text,
 * and unlock-code entry, and it launches the demo under a timer or the full game. Nearly all state
 * is static and shared by every instance. setLayout is the central dispatcher that builds each
 * screen, while getAction picks a purchase route from the SIM country and MCC/MNC and caches it in
 * actionCode. onCreate must run first, because it creates the handler, loads carrierData and reads
 * the SIM codes. The pause, resume and focus callbacks then suspend the demo timer, rescan the SMS
 * inbox and redraw the current layout.
 */
package com.solsatra.android.GloftAVEN;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityHolder;
import com.solsatra.android.wrapper.WrapperState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

public final class SmsModel
{
	/**
	 * Package of the game app, read from config_game_package in onCreate; paired with gameActivity
	 * to build the explicit intents that start the demo, the full game and the return trips.
	 */
	public static String gamePackage;
	static String gameActivity;
	public static String packageName;
	/**
	 * Resource id of the operator_logo drawable, or 0 if it is absent; a nonzero value makes
	 * setLayout show the operator screen once, after which it is zeroed so the next pass skips
	 * that screen.
	 */
	private static int operatorLogoId;
	private static int solsatraLogoId;
	/**
	 * Demo length in milliseconds, always held in scrambled form; every reader calls
	 * unscrambleLong first, and onCreate exits the app for unscrambled values outside
	 * 10000..500000.
	 */
	static long demoTime;
	/**
	 * Scrambled default trial count, used whenever PREFERENCES_DEMO_ATTEMPTS has not been stored
	 * yet.
	 */
	public static int demoAttempts;
	/**
	 * Profiles of the chosen or detected country, rebuilt by selectCountry and getAction and read
	 * by populateCarriers and onKeyBack.
	 */
	private static ArrayList carriers;
	/**
	 * Distinct CountryEntry values, built lazily by getCountryList; populateCountries sorts this
	 * same list in place, so later readers see it sorted.
	 */
	private static ArrayList countries;
	public static SMSScreenTimerTask layoutTask;
	private static CountDownTimer layoutCountdown;

	/**
	 * Milliseconds of demo left, captured in onPause and consumed and reset to 0 in onResume.
	 */
	private static long remainingDemoTime;

	/**
	 * Layout shown now, or the one to show on resume; it is -1 until onCreate sets the operator
	 * layout.
	 */
	private static int layoutId = -1;

	public static boolean isFullGameBuild = false;

	/**
	 * True after a success or wait screen, or when the last buy time is within 120 s at onCreate;
	 * it hides the "get new unlock code" button.
	 */
	private static boolean recentlyBought = false;

	/**
	 * Time in milliseconds that each logo screen stays up before scheduleLayout moves on.
	 */
	private static long layoutDelay = 3000L;

	/**
	 * Buttons collected for the current screen; setLayout rebuilds the list on every pass and
	 * gives each entry clickListener.
	 */
	private ArrayList buttons;

	private View.OnClickListener clickListener;

	/**
	 * Wall-clock time the demo timer counts from; onResume shifts it back so that elapsed time
	 * survives a pause.
	 */
	static long demoStartTime = 0L;

	/**
	 * When true, the country list shows every country except the detected one instead of only the
	 * detected one; the main menu resets it.
	 */
	static boolean showOtherCountries = false;

	/**
	 * Set when the recovery note is shown, so that Back on the country list returns there instead
	 * of to the default layout.
	 */
	private static boolean noteRecoveryShown = false;

	/**
	 * Cached result of getAction, with -1 meaning "recompute". Values 0 open the website, 1 and 2
	 * lead to the country list, 3 to carrier selection and 4 to the buy menu.
	 */
	private static int actionCode = -1;

	/**
	 * Id of the last clicked button; the help layout swaps in support text when it equals
	 * button_support.
	 */
	static int lastClickedId = -1;

	public static int carrierCount = 0;

	/**
	 * Selects the alternate button set on the main and buy menus; setLayout turns it on but never
	 * back off.
	 */
	static boolean useCompactMenu = false;

	public static int carrierPriority = 0;

	/**
	 * -2 means no failed attempt is pending; any other value is the last wrong code, so the input
	 * layout shows the error text again.
	 */
	static int enteredCode = -2;

	/**
	 * Code text saved in onPause and restored into the field when the input layout is rebuilt.
	 */
	static String enteredCodeText = "";

	public static boolean languageSelectionMode = false;

	public static boolean exitDialogShown = false;

	public static boolean finishOnBack = false;

	public static SMSProfileManager carrierData;
	public static SmsLocaleManager uiManager;
	static Handler handler;
	/**
	 * ISO country of the SIM, possibly overridden by SmsWrapperState.pendingTitle; an empty value
	 * makes getAction return 1.
	 */
	private static String simCountryIso = "";
	private static String simOperator = "";
	/**
	 * Split from the SIM operator string in onCreate, first three characters MCC and the rest MNC,
	 * so "12345" gives "123" and "45"; the CountryCode config entry overrides both.
	 */
	private static String mccCode = "";
	private static String mncCode = "";

	public static int smsLayoutState = -1;
	/**
	 * True when selectCountry found a carrier whose MNC list holds the SIM MNC; Back from the buy
	 * menu then skips the carrier list.
	 */
	private static boolean carrierMatched = false;
	private static boolean paused = false;

	public static String smsText = "";

	public static String fullVersionUrl = "";
	public static String gameCode = "";
	public static boolean demoRunning = false;

	public static boolean demoPending = false;

	static boolean demoStarted = false;
	/**
	 * hasFocus tracks the window; focusOnResume records whether focus was present at the last
	 * resume, so that onWindowFocusChanged redraws when onResume could not.
	 */
	private static boolean hasFocus = true;

	private static boolean focusOnResume = true;
	public static boolean fullGameLaunched = false;

	/**
	 * Runnable posted on handler for the demo length; startDemo removes any earlier copy first, so
	 * only one is pending at a time.
	 */
	static GameUpdateTask demoTimeoutTask = new GameUpdateTask();
	public static boolean demoEnded = false;
	/**
	 * Timer for the delayed logo-to-next-screen switch; it is created lazily and cancelled and
	 * nulled in onPause and on the unlocked screens.
	 */
	private static Timer layoutTimer = null;
	/**
	 * Current stored layout and target layout saved by scheduleLayout, so that a switch cancelled
	 * in onPause can be scheduled again on focus.
	 */
	private static int savedLayoutId = 0;
	private static int savedLayoutArg = 0;
	/**
	 * Set by onPause when it cancels a pending logo switch; onWindowFocusChanged checks it to
	 * restart that switch.
	 */
	private static boolean layoutPending = false;
	/**
	 * True between onPause stopping the demo timer and onResume restarting it, which keeps a
	 * second pause from recomputing the remaining time.
	 */
	private static boolean demoPaused = false;

	static
	{
		Uri.parse("content://com.solsatra.android.magicbox");
	}

	public SmsModel()
	{
		new FocusClickTouchListener(this);
		// One listener shared by every button that setLayout and the populate methods create or
		// find.
		clickListener = new ButtonClickListener(this);
	}

	/**
	 * Sets the current profile for a picked country and goes to the next screen. A null
	 * countryCode opens the website instead. The first profile of that country whose MNC list
	 * holds the SIM MNC wins and leads to the buy menu. Without a match, more than one carrier
	 * leads to carrier selection. A single carrier leads there too when carrierPriority > 0 and
	 * its name lacks a leading "*". Otherwise that carrier becomes current, and its billing type
	 * decides between the website ("WAP") and the buy menu.
	 */
	final void selectCountry(CountryEntry country)
	{
		if (country.countryCode == null)
		{
			openWebsite();
			return;
		}
		carrierMatched = false;
		ArrayList profiles = carrierData.getProfilesList();
		// The list is rebuilt on every call, so carriers always reflects the last selected
		// country.
		carriers = new ArrayList();
		carriers.clear();
		Iterator iterator = profiles.iterator();
		while (iterator.hasNext())
		{
			SMSProfile profile = (SMSProfile)iterator.next();
			// Profiles are grouped by their CountryEntry through equals, so several profiles can
			// share one country.
			if (profile.getPurchaseInfo().equals(country))
				carriers.add(profile);
		}
		boolean matched = false;
		iterator = carriers.iterator();
		while (iterator.hasNext())
		{
			SMSProfile profile = (SMSProfile)iterator.next();
			if (!matchesMnc(profile.getProperty(3, 0)))
				continue;
			carrierData.setCurrentProfile(profile);
			smsText = getSmsText(14, 0);
			setLayout(R.layout.layout_sms_buy_menu);
			carrierMatched = true;
			matched = true;
			break;
		}
		if (!matched)
		{
			if (carriers.size() > 1)
			{
				setLayout(R.layout.layout_carrier_selection);
				populateCarriers();
				return;
			}
			// Reached only when no MNC matched and there are 0 or 1 carriers.
			String carrierName = ((SMSProfile)carriers.get(0)).getProperty(3, 0);
			if ((carrierPriority > 0) && (!carrierName.startsWith("*")))
			{
				setLayout(R.layout.layout_carrier_selection);
				populateCarriers();
				return;
			}
			carrierData.setCurrentProfile((SMSProfile)carriers.get(0));
			smsText = getSmsText(14, 0);
			if (((SMSProfile)carriers.get(0)).getProperty(6, 0).equals("WAP"))
			{
				openWebsite();
				return;
			}
			carrierData.setCurrentProfile((SMSProfile)carriers.get(0));
			smsText = getSmsText(14, 0);
			setLayout(R.layout.layout_sms_buy_menu);
		}
	}

	static void onWebsiteRequested(SmsModel model)
	{
		openWebsite();
	}

	/**
	 * Replaces every occurrence in place: "a^b^" with "^" and "<BR>" becomes "a<BR>b<BR>". Each
	 * search restarts one character past the start of the last insert.
	 */
	private static void replaceAllIn(StringBuffer buffer, String target, String replacement)
	{
		int index = buffer.indexOf(target);
		int targetLength = target.length();
		while (index != -1)
		{
			buffer.delete(index, index + targetLength);
			buffer.insert(index, replacement);
			index = buffer.indexOf(target, index + 1);
		}
	}

	/**
	 * Routes back into the purchase flow after returning from the game, mirroring the buyStarted
	 * branch of onCreate. Buy state 3 reopens the legal text, and state 4 with an empty URL opens
	 * one of the recovery screens. Any other state clears the cached action so that getAction
	 * recomputes it from the SIM before the route is taken.
	 */
	public static void returnToLayout()
	{
		if (SMS.buyState == 3)
			Start.game.setLayout(R.layout.layout_legal);
		else if ((SMS.buyState == 4) && (SMS.isUrlEmpty()))
			if (SMS.getGameUrl().equalsIgnoreCase("MO"))
				Start.game.setLayout(R.layout.layout_recover_igp_mo);
			else
				Start.game.setLayout(R.layout.layout_recover_igp);
		else
		{
			actionCode = -1;
			Start.game.getTheGame(getAction());
		}
		SmsWrapperState.pendingFlag = false;
	}

	// The first argument is not used; the text always comes from field 14 of the current profile
	public static String getSmsText(int ignoredField, int index)
	{
		// Callers use index 0 for the SMS text, 1 for the legal text, 2 for the cost warning and 3
		// for the text shown once an SMS was sent; this throws if no profile is current.
		return carrierData.getCurrentProfile().getProperty(14, index);
	}

	private static CharSequence insertPrice(String text, String price)
	{
		// Only the first "(PRICE)" marker is filled in.
		return replaceFirst(text, "(PRICE)", price);
	}

	/**
	 * Splices the replacement over the first match only, so "Buy (PRICE)" with "2.00" becomes "Buy
	 * 2.00"; with no match the input comes back unchanged.
	 */
	private static String replaceFirst(String text, String target, String replacement)
	{
		String result = text;
		int index = text.indexOf(target);
		if (index != -1)
			result = text.substring(0, index) + replacement + text.substring(index + target.length(), text.length());
		return result;
	}

	/**
	 * Launches the game in demo mode, but only when the demo-started preference is not already
	 * set; that preference is set before launch and cleared in onCreate and onDestroy, so repeat
	 * calls during a run do nothing. A stored count of 3 trials becomes 2, while a count of 0 or
	 * below stays as it is. The timeout is posted before the launch, and demoStartTime is the base
	 * that onPause subtracts from.
	 */
	static void startDemo(SmsModel model)
	{
		if (!SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_STARTED"))
		{
			demoRunning = true;
			demoStarted = true;
			SmsWrapperUtils.logObject("SMSModel: ***** startDemo() ***** ");
			// Switches back to the device locale before the game starts, since the wrapper screens
			// may run in a chosen language.
			SmsLocaleManager.getInstance(Start.activity);
			SmsLocaleManager.applyOriginalLocale();
			int attempts = SmsWrapperUtils.unscrambleInt(SmsWrapperUtils.getIntPreference("PREFERENCES_DEMO_ATTEMPTS", demoAttempts));
			if (attempts > 0)
			{
				attempts--;
				SmsWrapperUtils.putPreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(SmsWrapperUtils.scrambleInt(attempts)));
			}
			demoTimeoutTask.setActivity(model);
			handler.removeCallbacks(demoTimeoutTask);
			handler.postDelayed(demoTimeoutTask, SmsWrapperUtils.unscrambleLong(demoTime));
			demoStartTime = System.currentTimeMillis();
			ComponentName localComponentName = new ComponentName(gamePackage, gameActivity);
			Intent localIntent = new Intent();
			localIntent.setComponent(localComponentName);
			localIntent.putExtra("IS_DEMO", "demo");
			SmsWrapperUtils.putPreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(true));
			// Request code 274 is the same value setDemoEnded passes to setResult.
			Start.activity.startActivityForResult(localIntent, 274);
		}
	}

	/**
	 * Hands control to the full game. It clears the demo flags, restores the original locale,
	 * records that the full game was started, launches the game activity with the IS_FULL extra
	 * and finishes this activity. fullGameLaunched then tells comeBackFromFullGame to finish this
	 * activity as well.
	 */
	public static void startFullGame()
	{
		SmsWrapperUtils.logObject("SMSModel: ***** startFullGame() ***** ");
		demoStarted = false;
		demoEnded = false;
		SmsLocaleManager.getInstance(Start.activity);
		SmsLocaleManager.applyOriginalLocale();
		ComponentName localComponentName = new ComponentName(gamePackage, gameActivity);
		SmsWrapperUtils.putPreference("PREFERENCES_DIGP_STARTED", Boolean.valueOf(true));
		Intent localIntent1 = new Intent();
		localIntent1.setComponent(localComponentName);
		localIntent1.addFlags(537001984);
		localIntent1.putExtra("IS_FULL", "full");
		Start.activity.startActivity(localIntent1);
		Start.activity.finish();
		if (javax.microedition.midlet.a.MW != null)
			javax.microedition.midlet.a.MW.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		javax.microedition.midlet.a.Np = false;
		javax.microedition.midlet.a.Nq = false;
		fullGameLaunched = true;
	}

	/**
	 * Leaves the purchase screens and reopens the game. It resets the buy state to 0 and launches
	 * either gameActivity or the activity named by SMS.priceText when that text is non-empty.
	 */
	public static void comeBackFromFullGame()
	{
		SmsWrapperUtils.logObject("SMSModel: ***** comeBackFullGame() ***** ");
		SMS.buyStarted = false;
		SMS.buyState = 0;
		// The default target is the game's main activity; a non-empty priceText is used as an
		// activity class name instead.
		String targetActivity = SmsModel.gameActivity;
		if ((SMS.priceText != null) && (SMS.priceText.length() > 0))
			targetActivity = SMS.priceText;

		if (targetActivity.equals("com.solsatra.android2d.igp.IGPScreenshot"))
		{
			ComponentName component = new ComponentName(gamePackage, "com.solsatra.android2d.igp.IGP");
			Intent localIntent2 = new Intent();
			localIntent2.setComponent(component);
			localIntent2.addFlags(537001984);
			((Activity) null).startActivity(localIntent2);
			component = new ComponentName(gamePackage, targetActivity);
			Intent localIntent3 = new Intent();
			localIntent3.setComponent(component);
			localIntent3.addFlags(537001984);
			((Activity) null).startActivity(localIntent3);
		}

		if (targetActivity.equals("com.solsatra.android2d.igp.IGP"))
		{
			ComponentName component = new ComponentName(gamePackage, "com.solsatra.android2d.igp.IGP");
			Intent localIntent2 = new Intent();
			localIntent2.setComponent(component);
			localIntent2.addFlags(537001984);
			((Activity) null).startActivity(localIntent2);
		}
		else
		{
			// Any target other than the two listed class names is started directly from the
			// wrapper activity.
			ComponentName component = new ComponentName(gamePackage, targetActivity);
			Intent localIntent2 = new Intent();
			localIntent2.setComponent(component);
			localIntent2.addFlags(537001984);
			Start.activity.startActivity(localIntent2);
		}

		// fullGameLaunched is set by startFullGame, so a return that follows a full-game launch
		// also finishes the wrapper.
		if ((javax.microedition.midlet.a.MW.getIntent().hasExtra("IS_FULL")) || (fullGameLaunched))
		{
			if ((SMS.priceText == null) || (SMS.priceText.length() <= 0))
				javax.microedition.midlet.a.MW.finishActivity(111);
			Start.activity.finish();
		}

		try
		{
			Thread.sleep(10L);
		}
		catch (Exception ignoredException)
		{
		}
	}

	/**
	 * Always reads entry 0. Callers use field 2 for the country name checked against "Germany",
	 * "Austria" and the rest, 4 for the price, 5 where "1" adds the tax text, and 7 for the bill
	 * type.
	 */
	public static String getOperatorField(int field)
	{
		return carrierData.getCurrentProfile().getProperty(field, 0);
	}

	/**
	 * Language selection wins first. Then, outside full builds, the demo-ended screen appears once
	 * the end flag is false: onCreate sets that flag true and setDemoEnded sets it false.
	 */
	public static int getDefaultLayout()
	{
		if (languageSelectionMode)
			return R.layout.layout_language_selection;
		if ((!isFullGameBuild) && (!SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_APPLICATION_END")))
			return R.layout.layout_demo_ended;

		return R.layout.layout_main_menu;
	}

	/**
	 * When there is only one country the choice is made automatically; otherwise the country
	 * screen is shown.
	 */
	private void chooseCountry()
	{
		if (countries == null)
			countries = getCountryList();
		if (countries == null)
			openWebsite();
		else if (countries.size() > 1)
			setLayout(R.layout.layout_country_selection);
		else
			selectCountry((CountryEntry)countries.get(0));
	}

	/**
	 * The layouts listed here have a soft Back button; setLayout wires its click listener only for
	 * them.
	 */
	private static boolean isMenuLayout(int layout)
	{
		boolean isMenu = true;
		switch (layout){
			case R.layout.layout_input_code:
			case R.layout.layout_will_play_demo:
			case R.layout.layout_help:
			case R.layout.layout_note_recovery:
			case R.layout.layout_legal:
			case R.layout.layout_sms_buy_menu:
			case R.layout.layout_sms_confirm:
			case R.layout.layout_country_selection:
			case R.layout.layout_carrier_selection:
			break;
			default:
				isMenu = false;
		}

		return isMenu;
	}

	/**
	 * Builds the text for the buy button, and also sets SMS.lastResult as a side effect. It
	 * returns "" when there is no activity, no profile data or no current profile. The cost text
	 * comes from entry 3 after an SMS was sent, otherwise from entry 2. When that is empty, or the
	 * country is Denmark, it becomes the full-version string with the price inserted. onCreate
	 * repeats the same logic to fill SMS.price.
	 */
	public static String getBuyButtonText()
	{
		String buttonText = "";
		if (ActivityHolder.getActivity() == null)
			return buttonText;
		if (carrierData == null)
			return buttonText;
		if (carrierData.getCurrentProfile() == null)
			return buttonText;

		String costText = null;
		if (SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT"))
			costText = getSmsText(14, 3);
		costText = formatLegalText(SMSProfileManager.isNullOrEmpty(costText) ? getSmsText(14, 2) : costText);
		if ((SMSProfileManager.isNullOrEmpty(costText)) || (getOperatorField(2).equalsIgnoreCase("Denmark")))
		{
			String fullVersionText = ActivityHolder.getActivity().getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
			if (getOperatorField(5).equalsIgnoreCase("1"))
				fullVersionText = fullVersionText + " " + ActivityHolder.getActivity().getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
			getOperatorField(10);
			costText = (String)insertPrice(fullVersionText, getOperatorField(4));
		}

		// For these countries, and whenever one-click is removed, the button points to the buy
		// step; all other countries point to the legal text.
		if (getOperatorField(2).equalsIgnoreCase("Germany") || getOperatorField(2).equalsIgnoreCase("Austria") ||
				getOperatorField(2).equalsIgnoreCase("Denmark") || SMS.isOneClickRemoved())
		{
			if (!SMS.isOneClickRemoved())
			{
				buttonText = costText + " | " + ActivityHolder.getActivity().getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
				SMS.lastResult = ActivityHolder.getActivity().getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
			}
			else
			{
				String price = getOperatorField(4);
				buttonText = ActivityHolder.getActivity().getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
				// The price loses its last three characters, so a 5-character price "12345" shows
				// as "12"; a price shorter than three characters would throw here.
				SMS.lastResult = ActivityHolder.getActivity().getString(R.string.MENUITEM_BUY_NOW_CONFIRM) + " " + getOperatorField(10) + " " + price.substring(0, price.length() - 3) + ActivityHolder.getActivity().getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
			}
		}
		else
			buttonText = costText + " | " + ActivityHolder.getActivity().getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);

		return buttonText;
	}

	/**
	 * Takes the action code from getAction to the matching screen. Code 0 opens the website, codes
	 * 1 and 2 the country list, 3 the carrier list, and 4 the buy flow. Any other value changes
	 * nothing.
	 */
	final void getTheGame(int action)
	{
		SmsWrapperUtils.logObject("********* SMSModel: getTheGame: action: " + action);
		switch (action){
			case 0:
				openWebsite();
				break;
			case 4:
			{
				// While a buy is in progress, state 3 goes back to the legal text. State 4 either
				// shows the buy menu, asks for confirmation (United Kingdom), or sends the SMS at
				// once, unless the one-click-removal resource flag is on.
				if (SMS.buyStarted && (SMS.buyState == 3))
					setLayout(R.layout.layout_legal);
				else if (SMS.buyStarted && (SMS.buyState == 4) && (!Start.activity.getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp)))
				{
					if ((getOperatorField(2).equalsIgnoreCase("Germany")) || (getOperatorField(2).equalsIgnoreCase("Austria")) || (getOperatorField(2).equalsIgnoreCase("Turkey")) || (getOperatorField(2).equalsIgnoreCase("Denmark")) || (SMS.isOneClickRemoved()))
						setLayout(R.layout.layout_sms_buy_menu);
					else if (getOperatorField(2).equalsIgnoreCase("United Kingdom"))
						setLayout(R.layout.layout_sms_confirm);
					else
					{
						setLayout(R.layout.layout_sms_sending);
						Start.activity.sendUnlockSms();
					}
				}
				else
					setLayout(R.layout.layout_sms_buy_menu);
				break;
			}
			case 1:
			case 2:
			setLayout(R.layout.layout_country_selection);
			break;
			case 3:
			{
			setLayout(R.layout.layout_carrier_selection);
			}
		}
	}

	/**
	 * Fills the carrier menu from carriers, with one MenuButton per profile tagged with that
	 * profile. The label is the name up to the first '<' (char 60), where the code list begins. A
	 * name starting with '*' becomes the "other operators" entry, and if none does, an extra
	 * button with id 333 is added. Ids are 2245 plus the index, so the third carrier gets 2247. If
	 * carriers is null, the country list is shown instead.
	 */
	private void populateCarriers()
	{
		if (carriers != null)
		{
			LinearLayout menu = (LinearLayout)Start.activity.findViewById(R.id.menu_carrier_selection);
			menu.removeAllViews();
			ArrayList carrierButtons = new ArrayList();
			// Set when no carrier already stands for "other operators"
			boolean addOtherOperators = true;
			int carrierIndex = 0;
			Iterator iterator = carriers.iterator();
			while (iterator.hasNext())
			{
				SMSProfile profile = (SMSProfile)iterator.next();
				MenuButton button = new MenuButton(Start.activity.getApplicationContext());
				String carrierName = profile.getProperty(3, 0);
				int codesStart = carrierName.indexOf(60);
				if (codesStart != -1)
					carrierName = carrierName.substring(0, codesStart);
				if ((carrierName != null) && (carrierName.startsWith("*")))
				{
					button.setText(R.string.MENUITEM_OTHER_OPERATORS);
					addOtherOperators = false;
				}
				else
					button.setText(carrierName);
				button.setId(carrierIndex + 2245);
				button.setTag(profile);
				button.setOnClickListener(this.clickListener);
				carrierButtons.add(button);
				carrierIndex++;
			}
			if (addOtherOperators)
			{
				MenuButton button = new MenuButton(Start.activity.getApplicationContext());
				button.setText(Start.activity.getString(R.string.MENUITEM_OTHER_OPERATORS));
				button.setId(333);
				button.setOnClickListener(this.clickListener);
				carrierButtons.add(button);
			}
			// Move the "other operators" entry to the end of the list
			int count = carrierButtons.size();
			// Finds the first button labelled "other operators" and swaps it with the last one, so
			// that entry always ends the menu.
			for (int i = 0; i < count; i++)
			{
				if (!((String)((MenuButton)carrierButtons.get(i)).getText()).equals(Start.activity.getResources().getString(R.string.MENUITEM_OTHER_OPERATORS)))
					continue;
				MenuButton otherOperatorsButton = (MenuButton)carrierButtons.get(i);
				carrierButtons.set(i, carrierButtons.get(count - 1));
				carrierButtons.set(count - 1, otherOperatorsButton);
				break;
			}
			iterator = carrierButtons.iterator();
			int i = 0;
			while (iterator.hasNext())
			{
				Button localButton = (MenuButton)iterator.next();
				localButton.setOnClickListener(this.clickListener);
				menu.addView(localButton, i);
				i++;
			}
			return;
		}

		// With no carrier list there is nothing to show, so the flow falls back to the country
		// list.
		setLayout(R.layout.layout_country_selection);
	}

	private static void hideButton(int buttonId)
	{
		((Button)Start.activity.findViewById(buttonId)).setVisibility(View.GONE);
	}

	/**
	 * Fills the country menu. When showMoreCountriesWhenAutoDetected is on and the buy state is
	 * not 4, the first profile country whose code matches the SIM ISO (ignoring case) becomes the
	 * detected country. With a detected country and showOtherCountries off, only that country and
	 * an "others" button (id 222) appear. With it on, every country except the detected one
	 * appears. Without detection, every country appears. "International" entries never get a
	 * button.
	 */
	private void populateCountries()
	{
		CountryEntry detectedCountry = null;
		boolean hasInternational = false;
		LinearLayout menu = (LinearLayout)Start.activity.findViewById(R.id.menu_country_selection);
		if ((Start.activity.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected)) && (SMS.buyState != 4))
		{
			ArrayList profiles = carrierData.getProfilesList();
			if (simCountryIso != null)
			{
				Iterator iterator = profiles.iterator();
				while (iterator.hasNext())
				{
					CountryEntry entry = ((SMSProfile)iterator.next()).getPurchaseInfo();
					if ((entry.countryCode != null) && (entry.countryCode.equalsIgnoreCase(simCountryIso)))
					{
						detectedCountry = entry;
						break;
					}
				}
			}
		}
		if (countries == null)
			countries = getCountryList();
		int count = countries.size();
		// Exchange sort by countryName using case-sensitive compareTo; it costs O(n²) comparisons
		// and reorders the shared countries list itself.
		for (int i = 0; i < count - 1; i++)
			for (int j = 1 + i; j < count; ++j)
			{
				int order = ((CountryEntry)countries.get(i)).countryName.compareTo(((CountryEntry)countries.get(j)).countryName);
				if (order > 0)
				{
					CountryEntry entry = (CountryEntry)countries.get(i);
					countries.set(i, countries.get(j));
					countries.set(j, entry);
				}
			}
		Iterator iterator = countries.iterator();
		int position = 0;
		while (iterator.hasNext())
		{
			CountryEntry country = (CountryEntry)iterator.next();
			if (country.countryName.equalsIgnoreCase("International"))
			{
				hasInternational = true;
				continue;
			}

			MenuButton button = new MenuButton(Start.activity.getApplicationContext());
			button.setText(country.countryName);
			// The id is 5445 plus the current menu position, and that position also counts the
			// "others" button, so ids can skip by two after the detected country.
			button.setId(position + 5445);
			button.setTag(country);
			button.setOnClickListener(this.clickListener);
			if (detectedCountry != null)
			{
				if (!showOtherCountries)
				{
					// Only the detected country is listed, followed by an "others" entry
					if (country == detectedCountry)
					{
						menu.addView(button, position);
						Button othersButton = new MenuButton(Start.activity.getApplicationContext());
						othersButton.setText(Start.activity.getString(R.string.MENUITEM_OTHERS));
						othersButton.setId(222);
						othersButton.setOnClickListener(this.clickListener);
						menu.addView(othersButton, position + 1);
						position += 2;
					}
					continue;
				}
				if (country == detectedCountry)
					continue;
			}

			menu.addView(button, position);
			position += 1;
		}
		// The extra "other countries" button appears only in the full listing, and only if the WAP
		// option resource is on or an "International" entry was skipped; otherwise it is hidden.
		if (((detectedCountry != null && showOtherCountries) || detectedCountry == null)
				&& (Start.activity.getResources().getBoolean(R.integer.useWAPOptionInCountrySelection) || hasInternational))
			buttons.add((Button)Start.activity.findViewById(R.id.button_other_countries));
		else
			((Button)Start.activity.findViewById(R.id.button_other_countries)).setVisibility(View.GONE);
	}

	/**
	 * Collects each distinct CountryEntry in first-seen profile order, using equals through
	 * contains; it is O(n²) in the number of profiles.
	 */
	private static ArrayList getCountryList()
	{
		ArrayList profiles = carrierData.getProfilesList();
		ArrayList countryList = new ArrayList();
		Iterator iterator = profiles.iterator();

		while (iterator.hasNext())
		{
			SMSProfile profile = (SMSProfile)iterator.next();

			if (countryList.contains(profile.getPurchaseInfo()))
				continue;

			countryList.add(profile.getPurchaseInfo());
		}

		return countryList;
	}

	/**
	 * Adds the language buttons that SmsLocaleManager provides, each wired to clickListener, in
	 * the order that manager returns them.
	 */
	private void populateLanguages()
	{
		LinearLayout menu = (LinearLayout)Start.activity.findViewById(R.id.menu_country_selection);
		Iterator iterator = SmsLocaleManager.getLanguageButtons().iterator();
		while (true)
		{
			if (!iterator.hasNext())
			{
				if (SmsWrapperUtils.getStringPreference("PREFERENCES_SELECTED_LANGUAGE") == "")
					try
					{
						// A failed lookup of the back container is logged rather than thrown, so
						// the language screen still appears.
						Start.activity.findViewById(R.id.relativeLayout_sk_back).setVisibility(View.GONE);
					}
					catch (Exception localException) {
						SmsWrapperUtils.logObject(localException);
					}
				return;
			}
			Button button = (MenuButton)iterator.next();
			button.setOnClickListener(this.clickListener);
			menu.addView(button);
		}
	}

	/**
	 * Opens a browser. During an in-game buy it first returns to the game and then opens
	 * SMS.gameUrl. Otherwise it opens fullVersionUrl, filled from config_wap_site when empty. In
	 * both cases "ingameads" in the URL becomes "201205igp", and the rewritten URL is written back
	 * to its field.
	 */
	static void openWebsite()
	{
		if (SMS.buyStarted)
		{
			comeBackFromFullGame();
			SMS.gameUrl = SMS.gameUrl.replace("ingameads", "201205igp");
			Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(SMS.gameUrl));
			javax.microedition.midlet.a.MW.startActivity(localIntent);
		}
		else
		{
			if (fullVersionUrl.equalsIgnoreCase(""))
				fullVersionUrl = Start.activity.getResources().getString(R.string.config_wap_site);
			fullVersionUrl = fullVersionUrl.replace("ingameads", "201205igp");
			Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(fullVersionUrl));
			Start.activity.startActivity(localIntent);
		}
	}

	/**
	 * Handles Back for the current layout by moving to the previous screen, quitting or asking to
	 * exit. Every branch leaves retVal false, so this always returns false.
	 */
	final boolean onKeyBack() {
		SmsWrapperUtils.logObject("********** StartSMSDemo: onKeyBack() ********** currentLayoutID = " + layoutId);
		boolean retVal = false;
		layoutSwitch:
		switch (layoutId){
			case R.layout.layout_will_play_demo:
			case R.layout.layout_help:
				setLayout(getDefaultLayout());
				retVal = false;
				break;
			case R.layout.layout_sms_wait_unlock:
			case R.layout.layout_demo_ended:
			case R.layout.layout_unlocked:
			case R.layout.layout_sms_game_not_available:
			case R.layout.layout_sms_sent_sucess:
			case R.layout.layout_main_menu:
			case R.layout.layout_install:
			case R.layout.layout_unlocked_silent:
				// finishOnBack tells the exit dialog's handler that leaving should finish the app.
				finishOnBack = true;
				showExitDialog();
				break;
			case R.layout.layout_sms_sent_failed:
			case R.layout.layout_sms_sent_sucess_igp:
				if (SMS.buyStarted) {
					Start.exitApp();
				} else {
					finishOnBack = true;
					showExitDialog();
				}
				retVal = false;
				break;
			case R.layout.layout_language_selection:
			case R.layout.layout_operator:
			case R.layout.layout_gameloftlogo:
				// Sends the user to the home screen instead of finishing, since these are start-up
				// screens with nothing before them.
				Intent localIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
				Start.activity.startActivity(localIntent);
				retVal = false;
				break;
			case R.layout.layout_legal:
				if (SMS.buyStarted && SMS.buyState == 3) {
					setLayout(R.layout.layout_main_menu);
					retVal = false;
				} else {
					setLayout(R.layout.layout_sms_buy_menu);
					retVal = false;
				}
				break;
			case R.layout.layout_note_recovery:
			case R.layout.layout_recover_igp_mo:
			case R.layout.layout_recover_igp:
				setLayout(R.layout.layout_main_menu);
				retVal = false;
				break;
			case R.layout.layout_input_code:
				enteredCode = -2;
				enteredCodeText = "";
				setLayout(getDefaultLayout());
				retVal = false;
				break;
			case R.layout.layout_sms_buy_menu:
				// Each inner case breaks out of layoutSwitch, so the buy-menu case never falls
				// through into the country-selection case.
				switch (getAction()){
					case 3:
						setLayout(R.layout.layout_carrier_selection);
						retVal = false;
						break layoutSwitch;
					case 1:
					case 2:
						// A carrier list of more than one entry with no automatic MNC match means
						// the user picked a carrier, so Back returns to that list.
						if (carriers.size() > 1 && !carrierMatched) {
							setLayout(R.layout.layout_carrier_selection);
							retVal = false;
						} else {
							setLayout(R.layout.layout_country_selection);
							retVal = false;
						}
						break layoutSwitch;
					case 4:
						if ((SMS.buyStarted) && Start.activity.getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp)) {
							Start.exitApp();
							retVal = false;
						} else {
							setLayout(getDefaultLayout());
							retVal = false;
						}
						break layoutSwitch;
					default:
						setLayout(getDefaultLayout());
						retVal = false;
						break layoutSwitch;
					}
			case R.layout.layout_country_selection:
				if (showOtherCountries) {
					showOtherCountries = false;
					setLayout(R.layout.layout_country_selection);
				} else if (noteRecoveryShown) {
					noteRecoveryShown = false;
					setLayout(R.layout.layout_note_recovery);
				} else {
					setLayout(getDefaultLayout());
				}
				retVal = false;
				break;
			case R.layout.layout_carrier_selection:
				// For action 3 the carrier list was the first screen, so Back goes to the default
				// layout instead of to countries.
				if (getAction() == 3) {
					setLayout(getDefaultLayout());
				} else {
					setLayout(R.layout.layout_country_selection);
				}
				retVal = false;
				break;
			case R.layout.layout_sms_confirm:
				if (SMS.buyStarted && getOperatorField(2).equalsIgnoreCase("United Kingdom")) {
					comeBackFromFullGame();
					retVal = false;
				} else {
					setLayout(R.layout.layout_sms_buy_menu);
					retVal = false;
				}
				break;
		}

		return retVal;
	}

	/**
	 * The flag keeps dialog 0 from being shown twice; this method never clears it.
	 */
	private static void showExitDialog()
	{
		if (!exitDialogShown)
		{
			exitDialogShown = true;
			Start.activity.showDialog(0);
		}
	}

	/**
	 * Checks the typed unlock code. Empty input, or input longer than six characters, becomes -1.
	 * Other non-numeric text makes parseInt throw NumberFormatException. A match resets the entry
	 * state, stores the unlocked flag and shows the unlocked screen. A mismatch leaves enteredCode
	 * at the wrong value, so a rebuilt input screen still shows the error.
	 */
	static void checkUnlockCode(SmsModel model)
	{
		String str = ((EditText)Start.activity.findViewById(R.id.editText_input_code)).getText().toString();
		String code = ((str.length() == 0) || (str.length() > 6)) ? "-1" : str;
		enteredCode = Integer.parseInt(code);
		// The valid code is the stored unique number masked with a fixed value
		if ((SmsWrapperUtils.unscrambleInt(SmsWrapperUtils.getUniqueNumber("PREFERENCES_UNIQUE_NUMBER")) ^ 0xd0a4) == enteredCode)
		{
			enteredCode = -2;
			enteredCodeText = "";
			SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
			model.setLayout(R.layout.layout_unlocked);
		}
		else
		{
			TextView localTextView = (TextView)Start.activity.findViewById(R.id.textView_wrong_code);
			localTextView.setText(R.string.MAINTEXT_UNLOCK_FAILED);
			localTextView.setVisibility(View.VISIBLE);
			((Button)Start.activity.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
		}
	}

	/**
	 * When SmsWrapperState.initialized is set, the buy is recorded as sent (with its bill type)
	 * and the success screen appears without sending; otherwise the unlock SMS is sent.
	 */
	static void onBuyConfirmed(SmsModel model)
	{
		if (SmsWrapperState.initialized)
		{
			SmsWrapperUtils.putPreference("PREFERENCES_SMS_WAS_SENT", Boolean.valueOf(true));
			SmsWrapperUtils.putPreference("PREFERENCES_BILL_TYPE", getOperatorField(7));
			model.setLayout(R.layout.layout_sms_sent_sucess);
		}
		else
		{
			Start.activity.sendUnlockSms();
		}
	}

	/**
	 * The argument is ignored; the method always turns on the full country listing and returns
	 * true.
	 */
	static boolean enableOtherCountries(boolean value)
	{
		showOtherCountries = true;
		return true;
	}

	/**
	 * Works out and caches the purchase route. A cached value is returned as is. An empty SIM
	 * country gives 1. Otherwise the country is found by MCC when the detection resource equals 1,
	 * then by ISO code. No country gives 0. A single profile overall gives 0 for WAP billing, or 4
	 * with that profile made current. Otherwise it keeps that country's carriers and either picks
	 * one (4), asks for a carrier (3), or shows the country list (2) with the first carrier
	 * preset.
	 */
	public static int getAction()
	{
		int i = 0;
		if (actionCode != -1)
			return actionCode;
		if (countries == null)
			countries = getCountryList();
		if (simCountryIso.equals(""))
		{
			actionCode = 1;
			return actionCode;
		}
		CountryEntry detectedCountry = null;
		int found = 0;
		if (Start.activity.getResources().getInteger(R.integer.is_use_MCC_MNC_detection) == 1){
			Iterator localIterator = countries.iterator();
			while (localIterator.hasNext())
			{
				CountryEntry country = (CountryEntry)localIterator.next();
				if (country.dialingPrefix == null)
					continue;
				// dialingPrefix holds MCC values joined by '|', so "123|124" matches an mccCode of
				// "124".
				String[] mccCodes = country.dialingPrefix.split("\\|");
				for (int m = 0; m < mccCodes.length; m++)
				{
					if (!mccCodes[m].equalsIgnoreCase(mccCode))
						continue;
					found = 1;
					break;
				}
				if (found != 0)
				{
					detectedCountry = country;
					break;
				}
			}
		}
		if (found == 0)
		{
			Iterator localIterator = countries.iterator();
			while (localIterator.hasNext())
			{
				CountryEntry country = (CountryEntry)localIterator.next();
				if ((country.countryCode != null) && (country.countryCode.equalsIgnoreCase(simCountryIso)))
				{
					detectedCountry = country;
					found = 1;
					break;
				}
			}
		}
		if (found == 0)
		{
			actionCode = 0;
			// i is still 0 here, so the returned value equals the cached actionCode.
			return i;
		}

		if (carrierData.getProfilesList().size() == 1)
		{
			SMSProfile localSMSProfile = (SMSProfile)carrierData.getProfilesList().get(0);
			if (localSMSProfile.getProperty(6, 0).equals("WAP"))
			{
				actionCode = 0;
				return i;
			}
			carrierData.setCurrentProfile(localSMSProfile);
			smsText = getSmsText(14, 0);
			actionCode = 4;
			return actionCode;
		}
		ArrayList localArrayList = carrierData.getProfilesList();
		carriers = new ArrayList();
		Iterator localIterator = localArrayList.iterator();
		while (localIterator.hasNext())
		{
			SMSProfile localSMSProfile = (SMSProfile)localIterator.next();
			if (localSMSProfile.getPurchaseInfo().equals(detectedCountry))
				carriers.add(localSMSProfile);
		}
		// The direct carrier choice runs when extra countries are not wanted, during buy state 4,
		// with one country or fewer, or with no carriers for the country.
		if ((!Start.activity.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected)) || (SMS.buyState == 4) || (countries.size() <= 1) || (carriers.size() <= 0))
		{
			localIterator = carriers.iterator();
			while (localIterator.hasNext())
			{
				SMSProfile localSMSProfile = (SMSProfile)localIterator.next();
				// A carrier whose code list holds the SIM MNC (or MCC+MNC) is chosen without
				// asking.
				if (!matchesCarrierName(localSMSProfile.getProperty(3, 0)))
					continue;
				carrierData.setCurrentProfile(localSMSProfile);
				smsText = getSmsText(14, 0);
				actionCode = 4;
				return actionCode;
			}
			if (carriers.size() > 1)
			{
				actionCode = 3;
				return actionCode;
			}
			if (carriers.size() == 1)
			{
				String carrierName = ((SMSProfile)carriers.get(0)).getProperty(3, 0);
				// Same priority rule as selectCountry: a lone carrier without a leading "*" still
				// gets the carrier screen when carrierPriority > 0.
				if ((carrierPriority > 0) && (!carrierName.startsWith("*")))
				{
					actionCode = 3;
					return actionCode;
				}
			}
			carrierData.setCurrentProfile((SMSProfile)carriers.get(0));
			smsText = getSmsText(14, 0);
			actionCode = 4;
			return actionCode;
		}
		// Here the country list will be shown, with the first carrier of the detected country
		// preset as current.
		actionCode = 2;
		carrierData.setCurrentProfile((SMSProfile)carriers.get(0));
		smsText = getSmsText(14, 0);
		i = actionCode;
		return i;
	}

	/**
	 * Clears the demo-started flag so that startDemo can run again in the next session; any
	 * exception in the teardown after that is swallowed.
	 */
	public static void onDestroy()
	{
		SmsWrapperUtils.logObject("******************** SMSModel ondestroy ********************");
		SmsWrapperUtils.putPreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
		try
		{
			if (javax.microedition.midlet.a.MW != null)
			{
				if ((!javax.microedition.midlet.a.MW.getIntent().hasExtra("IS_FULL")) && (!SmsWrapperUtils.isUnlockedFlag("PREFERENCES_GAME_UNLOCKED")))
					javax.microedition.d.a.hb();
			}
			else
				javax.microedition.d.a.hb();
		}
		catch (Exception ignoredException)
		{
		}
	}

	/**
	 * Fills HttpConfig.USER_AGENT once from a WebView's default user agent, falling back to
	 * ClientConfig.USER_AGENT if creating the WebView throws.
	 */
	public static void onStart() {
		if ((HttpConfig.USER_AGENT == null) || (HttpConfig.USER_AGENT.length() == 0)) {
			try {
				HttpConfig.USER_AGENT = new WebView(SmsWrapperUtils.getContext()).getSettings().getUserAgentString();
			} catch (Exception localException) {
				HttpConfig.USER_AGENT = ClientConfig.USER_AGENT;
			}
		}
	}

	/**
	 * Looks for the SIM MNC in the '|' list between the first '(' and the first ')'. "Op(01|02)"
	 * matches an MNC of "02". The result is false for an empty name or an unknown MNC.
	 */
	private static boolean matchesMnc(String carrierName)
	{
		if ((carrierName == null) || (carrierName.length() <= 0) || (mncCode == null) || (mncCode.length() <= 0))
			return false;
		int start = carrierName.indexOf("(") + 1;
		int end = carrierName.indexOf(")");
		String[] mncCodes = carrierName.substring(start, end).split("\\|");
		for (int i = 0; i < mncCodes.length; i++)
			if (mncCodes[i].equalsIgnoreCase(mncCode))
				return true;

		return false;
	}

	// Carrier entries hold MNC lists as <a|b> or MCC+MNC lists as [a|b], several entries joined by '~'
	private static boolean matchesCarrierName(String carrierName)
	{
		if ((carrierName == null) || (carrierName.length() <= 0) || (mncCode == null) || (mncCode.length() <= 0))
		{
			return false;
		}
		// A leading '*' is stripped before the '~' split, so starred names match like any other.
		String[] carrierEntries = splitTilde(carrierName.charAt(0) == '*' ? carrierName.substring(1, carrierName.length()) : carrierName);
		entries:
		for (int i = 0; i < carrierEntries.length; i++)
		{
			String entry = carrierEntries[i];
			if (entry == null)
				continue;
			// 60, 91, 62, 93 and 124 are the character codes of '<', '[', '>', ']' and '|'; a '['
			// switches the comparison to MCC+MNC and the closing character to ']'.
			int pos = entry.indexOf(60);
			int bracket = entry.indexOf(91);
			String code = null;
			int closing;
			if (bracket == -1)
			{
				code = mncCode;
				closing = 62;
			}
			else
			{
				if (mncCode != null)
					code = mccCode + mncCode;
				closing = 93;
				pos = bracket;
			}
			// An entry with neither bracket ends the whole search with false, and later entries
			// are not checked.
			if (pos == -1)
				return false;
			if ((pos != -1) && (mncCode != null))
			{
				int codeStart;
				// Walks one code at a time. For "Op<01|02>" with MNC "02", the first pass reads
				// "01" up to '|' and the next reads "02" up to '>', which matches. A missing
				// closing character skips to the next entry.
				do
				{
					codeStart = pos + 1;
					pos = entry.indexOf(124, codeStart);
					if ((pos == -1) || (pos > entry.indexOf(closing, codeStart)))
						pos = entry.indexOf(closing, codeStart);
					if (pos == -1)
						continue entries;
				}
				while (!code.equals(entry.substring(codeStart, pos)));
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits on every '~', keeping empty pieces: "a~b~c" gives three strings, "a~" gives "a" and
	 * "". A null input returns null.
	 */
	private static String[] splitTilde(String paramString)
	{
		String[] arrayOfString = null;
		if (paramString != null)
		{
			String str = new String(paramString);
			Vector localVector = new Vector();
			int i;
			do
			{
				i = str.indexOf('~');
				if (i == -1)
					localVector.addElement(str);
				else
				{
					localVector.addElement(str.substring(0, i));
					str = str.substring(i + 1, str.length());
				}
			}
			while (i != -1);
			arrayOfString = new String[localVector.size()];
			localVector.copyInto(arrayOfString);
		}
		return arrayOfString;
	}

	/**
	 * Turns the profile markup into HTML for Html.fromHtml: "^" becomes a line break, bullets
	 * become "*", and the red-font markers become font tags.
	 */
	private static String formatLegalText(String paramString)
	{
		StringBuffer localStringBuffer = new StringBuffer(paramString);
		replaceAllIn(localStringBuffer, "^", "<BR>");
		replaceAllIn(localStringBuffer, "(BULLET)", "*");
		replaceAllIn(localStringBuffer, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
		replaceAllIn(localStringBuffer, "(FONT_RED_END)", "</font>");
		return localStringBuffer.toString();
	}

	/**
	 * Schedules a one-shot layout switch after delay milliseconds on the shared timer. It first
	 * saves the stored current layout and the target, so that onWindowFocusChanged can schedule
	 * the switch again if onPause cancels the timer. layoutPending is cleared because a fresh
	 * schedule replaces any switch still waiting.
	 */
	public final void scheduleLayout(int nextLayout, long delay)
	{
		savedLayoutId = SmsWrapperUtils.getIntPreference("PREFERENCES_CURRENT_LAYOUT", 0);
		savedLayoutArg = nextLayout;
		layoutPending = false;
		layoutTask = new SMSScreenTimerTask(this, nextLayout);
		if (layoutTimer == null)
			layoutTimer = new Timer();
		if (0L == 0L)
		{
			// A one-shot run after delay milliseconds; a new SMSScreenTimerTask is created on
			// every call.
			layoutTimer.schedule(layoutTask, delay);
			return;
		}
		layoutTimer.schedule(layoutTask, delay, 0L);
	}

	/**
	 * Reacts to the activity being brought back with a new intent. A stored unlock outside a buy
	 * flow shows the unlocked screen, in its silent form when pendingFlag is set. With the demo
	 * not yet ended and no buy in progress, a pending unlock returns to the game, and pendingFlag
	 * is set.
	 */
	public final void onNewIntent()
	{
		SmsWrapperUtils.logObject(" ************************** SMSModel onNewIntent  ************************** ");
		Start.activity.getIntent().getBooleanExtra("UNLOCK_GAME", false);
		if ((SmsWrapperUtils.checkUnlocked("PREFERENCES_GAME_UNLOCKED")) && (!SMS.buyStarted)) {

			if (!SmsWrapperState.pendingFlag) {
				setLayout(R.layout.layout_unlocked);
			} else {
				setLayout(R.layout.layout_unlocked_silent);
			}
		}
		if ((!demoEnded) && (!SMS.buyStarted))
		{
			if (SMS.unlockPending) {
				comeBackFromFullGame();
			}
			SmsWrapperState.pendingFlag = true;
		}
	}

	/**
	 * The locale is applied again before the same layout is rebuilt, because a configuration
	 * change can reset it.
	 */
	public final void onConfigurationChanged()
	{
		SmsWrapperUtils.logObject("SMSModel: ***** onConfigurationChanged ***** s_iCurrentLayoutId " + layoutId);
		SmsLocaleManager.applySelectedLocale();
		setLayout(layoutId);
	}

	/**
	 * Ends the demo. It clears the buy flag, brings the wrapper activity named by
	 * config_wrapper_activity to the front, and sets result 274 to answer startDemo's request
	 * code. It also stores the end flag as false, so that getDefaultLayout returns the demo-ended
	 * screen from then on.
	 */
	public final void setDemoEnded()
	{
		SMS.buyStarted = false;
		SmsLocaleManager.getInstance(Start.activity);
		SmsLocaleManager.applyPreferredLocale();
		SmsWrapperUtils.logObject("SMSModel: ***** setDemoEnded() *****");
		ComponentName localComponentName = new ComponentName(gamePackage, Start.activity.getResources().getString(R.string.config_wrapper_activity));
		Intent localIntent = new Intent();
		localIntent.setComponent(localComponentName);
		localIntent.addFlags(537001984);
		Start.activity.startActivity(localIntent);
		Start.activity.setResult(274);
		SmsWrapperUtils.putPreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
		setLayout(R.layout.layout_demo_ended);
		demoEnded = true;
		demoRunning = false;
	}

	/**
	 * Shows a layout and wires its buttons. A buy in progress that reaches the main menu, or a
	 * pending unlock in buy state 0, returns to the game instead. When an SMS was sent but nothing
	 * is unlocked yet, it first scans the SMS inbox, and a valid reply switches to the silent
	 * unlocked screen. The operator and logo screens either schedule the next screen after
	 * layoutDelay and return, or loop straight on to it.
	 */
	public final void setLayout(int newLayout)
	{
		String sentText = null;
		// Logo layouts may redirect to another layout; the loop then shows that one instead
		while (true)
		{
			SmsWrapperUtils.logObject("setLayout : " + newLayout);
			if ((SMS.buyStarted && (newLayout == R.layout.layout_main_menu)) || (SMS.unlockPending && (SMS.buyState == 0)))
			{
				comeBackFromFullGame();
				return;
			}
			SmsLocaleManager.applyPreferredLocale();

			// layoutId is set before the inbox scan, which can replace it with the silent unlocked
			// layout.
			layoutId = newLayout;

			if ((newLayout != R.layout.layout_operator) && (layoutId != R.layout.layout_gameloftlogo) && SmsWrapperState.pendingFlag
					&& SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT") && !SmsWrapperUtils.checkUnlocked("PREFERENCES_GAME_UNLOCKED"))
			{
				Uri localUri = Uri.parse("content://sms/inbox");
				Cursor localCursor = Start.activity.getContentResolver().query(localUri, null, null, null, null);
				SmsWrapperUtils.getStringPreference("PREFERENCES_SEVER_NUMBER");
				// Inbox rows are read by column position 2 and 11 and checked with validateServer
				// and validateUnlockCode; every matching row sets the unlock flag again.
				while (localCursor.moveToNext())
				{
					SmsWrapperUtils.logObject("From :" + localCursor.getString(2) + " : " + localCursor.getString(11));
					if ((SmsWrapperUtils.validateServer(localCursor.getString(2))) && (SmsWrapperUtils.validateUnlockCode(localCursor.getString(11))))
					{
						SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
						layoutId = R.layout.layout_unlocked_silent;
					}
				}
			}

			// The wait and sending screens are not stored, so PREFERENCES_CURRENT_LAYOUT keeps the
			// screen before them.
			if ((layoutId != R.layout.layout_wait_to_copy) && (layoutId != R.layout.layout_sms_sending))
				SmsWrapperUtils.putPreference("PREFERENCES_CURRENT_LAYOUT", Integer.valueOf(layoutId));
			// setContentView replaces every view, which is why buttons and listeners are rebuilt
			// below on every call.
			Start.activity.setContentView(layoutId);

			buttons = new ArrayList();

			switch (layoutId)
			{
				case R.layout.layout_carrier_selection:
					populateCarriers();
					break;
				case R.layout.layout_country_selection:
					populateCountries();
					break;
				case R.layout.layout_demo_ended:
					{
						if (SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT"))
						{
							buttons.add((Button)Start.activity.findViewById(R.id.button_insert_code));
							hideButton(R.id.button_get_the_game);
						}
						else
						{
							buttons.add((Button)Start.activity.findViewById(R.id.button_get_the_game));
							hideButton(R.id.button_insert_code);
						}
						buttons.add((Button)Start.activity.findViewById(R.id.button_exit));
						break;
					}
				// First visit with the logo resource: zero the id and show the default screen
				// after layoutDelay. Later visits, or no logo at all, loop straight to the default
				// layout.
				case R.layout.layout_gameloftlogo:
					{
						if (solsatraLogoId != 0)
						{
							solsatraLogoId = 0;
							scheduleLayout(getDefaultLayout(), layoutDelay);
							return;
						}
						newLayout = getDefaultLayout();
						continue;
					}
				case R.layout.layout_help:
					{
						TextView localTextView8 = (TextView)Start.activity.findViewById(R.id.text_view_help);
						SmsWrapperUtils.logObject("text = " + localTextView8);
						if (lastClickedId == R.id.button_support)
							localTextView8.setText(Start.activity.getString(R.string.MAINTEXT_SUPPORT));
						break;
					}
				case R.layout.layout_input_code:
					if (enteredCode == -2)
					{
						((TextView)Start.activity.findViewById(R.id.textView_wrong_code)).setVisibility(View.GONE);
						buttons.add((Button)Start.activity.findViewById(R.id.button_confirm_code));
					}
					else
					{
						TextView localTextView3 = (TextView)Start.activity.findViewById(R.id.textView_wrong_code);
						localTextView3.setText(R.string.MAINTEXT_UNLOCK_FAILED);
						localTextView3.setVisibility(View.VISIBLE);
						buttons.add((Button)Start.activity.findViewById(R.id.button_confirm_code));
						((Button)Start.activity.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
					}
					if (enteredCodeText != "")
						((EditText)Start.activity.findViewById(R.id.editText_input_code)).setText(enteredCodeText);
					break;
				case R.layout.layout_language_selection:
					populateLanguages();
					break;
				case R.layout.layout_legal:
					// With no profile chosen, the country flow runs first; chooseCountry can call
					// setLayout again, which replaces this screen.
					if (carrierData.getCurrentProfile() == null)
						chooseCountry();
					else
					{
						TextView localTextView4 = (TextView)Start.activity.findViewById(R.id.textView_legal_text);
						String str2 = getSmsText(14, 1);
						// Bulleted text is left-aligned so that the "*" markers line up.
						if (str2.indexOf("(BULLET)") != -1)
							localTextView4.setGravity(Gravity.LEFT);
						localTextView4.setText(Html.fromHtml(formatLegalText(str2)));
					}
					break;
				case R.layout.layout_main_menu:
					{
						// The compact menu is used when carrierCount equals the number of
						// profiles, or for a Turkish SIM.
						if (carrierCount == carrierData.getProfilesList().size()) {
							useCompactMenu = true;
						}
						if (simCountryIso.equalsIgnoreCase("TR")) {
							useCompactMenu = true;
						}
						// After an SMS was sent, the menu offers code entry and help instead of
						// the buy buttons.
						if (SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT")) {
							buttons.add((Button)Start.activity.findViewById(R.id.button_insert_code));
							buttons.add((Button)Start.activity.findViewById(R.id.button_help));
							((Button)Start.activity.findViewById(R.id.button_get_the_game)).setVisibility(View.GONE);
							((Button)Start.activity.findViewById(R.id.button_get_the_game_2)).setVisibility(View.GONE);
							if (!recentlyBought)
							{
								buttons.add((Button)Start.activity.findViewById(R.id.button_get_new_unlock_code));
							}
							else
								hideButton(R.id.button_get_new_unlock_code);
						}
						else {
							hideButton(R.id.button_insert_code);
							hideButton(R.id.button_get_new_unlock_code);
							hideButton(R.id.button_help);
							if (!useCompactMenu) {
								buttons.add((Button)Start.activity.findViewById(R.id.button_get_the_game));
								hideButton(R.id.button_get_the_game_2);
							}
							else {
								hideButton(R.id.button_get_the_game);
								buttons.add((Button)Start.activity.findViewById(R.id.button_get_the_game_2));
							}
						}

						buttons.add((Button)Start.activity.findViewById(R.id.button_support));
						buttons.add((Button)Start.activity.findViewById(R.id.button_exit));

						// Remaining trials; 0 hides the demo button and shows the no-more-trials
						// text.
						int n = SmsWrapperUtils.unscrambleInt(SmsWrapperUtils.getIntPreference("PREFERENCES_DEMO_ATTEMPTS", demoAttempts));

						TextView localTextView1 = (TextView)Start.activity.findViewById(R.id.text_view_trials_messasge);
						if (n == 0)
						{
							hideButton(R.id.button_play_demo);
							localTextView1.setText(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
						}
						else
						{
							if (SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_APPLICATION_END"))
								buttons.add((Button)Start.activity.findViewById(R.id.button_play_demo));
							else
								hideButton(R.id.button_play_demo);

							String resName1 = Start.activity.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
							Start.activity.getString(R.string.MAINTEXT_MINUTE);
							Start.activity.getString(R.string.MAINTEXT_SECOND);

							// For a 60000 ms demo this is 60, which fills "(SECOND)" in the second
							// string, and that string then fills "(TIME)". The trials text is
							// appended only when n > 0, and a final "$" also becomes n.
							long secondsSet = SmsWrapperUtils.unscrambleLong(demoTime)/1000;
							String str3 = replaceFirst(resName1, "(TIME)", replaceFirst(Start.activity.getString(R.string.MAINTEXT_SECOND), "(SECOND)", String.valueOf(secondsSet)));

							if (n > 0) {
								str3 = str3 + " " + replaceFirst(Start.activity.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS), "(TRIALS)", String.valueOf(n));
							}

							localTextView1.setText(replaceFirst(str3, "$", String.valueOf(n)));
						}
						showOtherCountries = false;
						break;
					}
				case R.layout.layout_note_recovery:
					{
						noteRecoveryShown = true;

						String str1 = Start.activity.getResources().getString(R.string.MAINTEXT_RECOVERY);
						((TextView)Start.activity.findViewById(R.id.textView_note_recovery)).setText(Html.fromHtml(str1));
						buttons.add((Button)Start.activity.findViewById(R.id.button_note_recovery));
						break;
					}
				case R.layout.layout_operator:
					// First visit with an operator logo: show it and schedule the logo screen
					// after layoutDelay; otherwise skip straight to the logo screen.
					if (operatorLogoId != 0)
					{
						operatorLogoId = 0;
						((ImageView)Start.activity.findViewById(R.id.operator_logo)).setImageResource(Start.activity.getResources().getIdentifier("operator_logo", "drawable", packageName));
						scheduleLayout(R.layout.layout_gameloftlogo, layoutDelay);
						return;
					}
					newLayout = R.layout.layout_gameloftlogo;
					continue;
				case R.layout.layout_recover_igp:
					{
						buttons.add((Button)Start.activity.findViewById(R.id.button_recover_IGP));
						break;
					}
				case R.layout.layout_recover_igp_mo:
					{
						buttons.add((Button)Start.activity.findViewById(R.id.button_recover_IGP_MO));
						break;
					}
				case R.layout.layout_sms_buy_menu:
					{
						// The cost text comes from the same entries as in getBuyButtonText: entry
						// 3 after sending, otherwise entry 2. An empty result falls back to the
						// full-version string, and price and tax are added only while one-click is
						// not removed.
						if (carrierData.getCurrentProfile() == null)
							chooseCountry();
						else
						{
							TextView localTextView2 = (TextView)Start.activity.findViewById(R.id.textView_cost_warning);
							if (SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT"))
								sentText = getSmsText(14, 3);
							String localObject = formatLegalText(SMSProfileManager.isNullOrEmpty(sentText) ? getSmsText(14, 2) : sentText);
							if (!SMSProfileManager.isNullOrEmpty(localObject))
								localTextView2.setText(Html.fromHtml(localObject));
							else
							{
								String string = Start.activity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
								if (!SMS.isOneClickRemoved())
								{
									if (getOperatorField(5).equalsIgnoreCase("1"))
										string = string + " " + Start.activity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
									getOperatorField(10);
									string = (String)insertPrice(string, getOperatorField(4));
								}
								localTextView2.setText(Html.fromHtml(string));
							}
						}

						if (!useCompactMenu)
						{
							buttons.add((Button)Start.activity.findViewById(R.id.button_get_the_game_confirmed));
							buttons.add((Button)Start.activity.findViewById(R.id.button_legal));
							hideButton(R.id.button_get_the_game_confirmed_2);
							buttons.add((Button)Start.activity.findViewById(R.id.button_exit));

							// In the one-click-removal flow during a buy, with action 4, the soft
							// Back button is hidden.
							if (SMS.buyStarted)
								if (Start.activity.getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp))
									if (getAction() == 4)
										hideButton(R.id.sk_back_button);
							break;
						}
						// The compact variant shows the second confirm button and no exit button.
						hideButton(R.id.button_get_the_game_confirmed);
						buttons.add((Button)Start.activity.findViewById(R.id.button_legal));
						buttons.add((Button)Start.activity.findViewById(R.id.button_get_the_game_confirmed_2));
						hideButton(R.id.button_exit);
						break;
					}
				case R.layout.layout_sms_confirm:
					{
						getOperatorField(10);
						String price = getOperatorField(4);

						String confirmText = (String)insertPrice(Start.activity.getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM), price);
						((TextView)Start.activity.findViewById(R.id.textView_cost_warning)).setText(Html.fromHtml(confirmText));
						Button localButton = (Button)Start.activity.findViewById(R.id.button_buy_now_confirm);
						// German and Austrian profiles use a different button background.
						if ((getOperatorField(2).equalsIgnoreCase("Germany")) || (getOperatorField(2).equalsIgnoreCase("Austria")))
						{
							localButton.setBackgroundResource(R.drawable.button_normal_german);
						}
						buttons.add(localButton);
						break;
					}
				case R.layout.layout_sms_game_not_available:
					{
						buttons.add((Button)Start.activity.findViewById(R.id.button_exit));
						break;
					}
				case R.layout.layout_sms_sending:
					// The countdown starts only when smsLayoutState equals Start.smsTimeout, and
					// it ticks every 1000 ms.
					if (smsLayoutState != Start.smsTimeout)
					{
						break;
					}
					layoutCountdown = new SmsCountdownTimer(this, Start.smsTimeout, 1000L);
					layoutCountdown.start();
					break;
				case R.layout.layout_sms_sent_failed:
					{
						buttons.add((Button)Start.activity.findViewById(R.id.button_sms_try_again));
						buttons.add((Button)Start.activity.findViewById(R.id.button_exit));
						break;
					}

				case R.layout.layout_sms_sent_sucess:
				case R.layout.layout_sms_wait_unlock:
					{
						// The buy time stored below is what onCreate compares against its 120 s
						// window for recentlyBought.
						if ((SmsWrapperState.pendingFlag) && (layoutCountdown != null))
						{
							layoutCountdown.cancel();
						}
						recentlyBought = true;
						SmsWrapperUtils.putPreference("PREFERENCES_BUY_TIME", Long.valueOf(System.currentTimeMillis()));

						buttons.add((Button)Start.activity.findViewById(R.id.button_main_menu));
						buttons.add((Button)Start.activity.findViewById(R.id.button_exit));

						break;
					}
				case R.layout.layout_sms_sent_sucess_igp:
					{
						buttons.add((Button)Start.activity.findViewById(R.id.button_main_menu_IGP));
						break;
					}
				case R.layout.layout_unlocked_silent:
				case R.layout.layout_unlocked:
					{
						// Cancelling the countdown and the logo timer keeps a pending switch from
						// replacing this unlocked screen.
						if ((SmsWrapperState.pendingFlag) && (layoutCountdown != null))
						{
							layoutCountdown.cancel();
						}
						if ((SmsWrapperState.pendingFlag) && (layoutTimer != null))
						{
							layoutTimer.cancel();
							layoutTimer = null;
						}
						buttons.add((Button)Start.activity.findViewById(R.id.button_play_full_game));
						buttons.add((Button)Start.activity.findViewById(R.id.button_exit));
						break;
					}
				case R.layout.layout_will_play_demo:
					{
						long secondsSet = SmsWrapperUtils.unscrambleLong(demoTime)/1000;
						// Each "$" in the play text becomes the demo length in seconds, so 90000
						// ms shows as 90.
						String str3 = (Start.activity.getString(R.string.MAINTEXT_PLAY_GAME)).replace("$", String.valueOf(secondsSet));
						((TextView)Start.activity.findViewById(R.id.textView_play_demo)).setText(str3);
						buttons.add((Button)Start.activity.findViewById(R.id.button_play_demo_now));
						break;
					}
				default:
					break;
			}

			if (isMenuLayout(layoutId))
			{
				((Button)Start.activity.findViewById(R.id.sk_back_button)).setOnClickListener(this.clickListener);
			}

			// A button missing from the layout gives a null entry; the resulting exception is
			// logged, and later buttons in the list stay unwired.
			try
			{
				for (Button localButton : (ArrayList<Button>)buttons)
				{
					localButton.setOnClickListener(this.clickListener);
				}
			}
			catch (Exception localException)
			{
				SmsWrapperUtils.logObject(localException);
			}
			return;
		}
	}

	/**
	 * Returns false for up and down, and onKeyBack's result (always false) for Back. Every other
	 * key returns true, as do all keys when no activity exists.
	 */
	public final boolean onKeyDown(int keyCode) {
		boolean flag = true;
		if (Start.activity != null) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					flag = false;
					break;
				case KeyEvent.KEYCODE_BACK:
					flag = onKeyBack();
					break;
				default:
					break;
			}
		}

		return flag;
	}

	/**
	 * Sets up the wrapper before any screen is shown. The handler is created first, because
	 * startDemo and onPause post to it. When the piracy check is off or passes, it loads the
	 * config, validates and scrambles the demo length and trial count, reads the SIM codes, loads
	 * the profiles once, and fixes the unique number. It then starts the full game, shows the
	 * demo-ended screen, stays on the operator screen for onResume to draw, or resumes a buy in
	 * progress.
	 */
	public final void onCreate() {
		handler = new Handler();
		SmsWrapperUtils.logObject("********** SMSModel: onCreate() **********");
		SMS.debugEnabled = false;
		Resources resources = Start.activity.getResources();

		Start.isIgp = resources.getBoolean(R.integer.use_txt_file_content_for_sms_configs);
		Start.useSfrFlow = resources.getBoolean(R.integer.is_use_SFR_flow);
		Start.usePiracyCheck = resources.getBoolean(R.integer.is_use_piracy);
		Start.hepSupportedModel = resources.getString(R.string.config_hep_supported_model);
		Start.hepSupportedManufacturer = resources.getString(R.string.config_hep_supported_manufacture);

		boolean isUnlimitTrialTime = resources.getBoolean(R.integer.is_unlimit_trial_time);
		resources.getBoolean(R.integer.use_igp_PHD);
		if(resources.getBoolean(R.integer.is_debug_mode))
		{
			SmsWrapperUtils.debugEnabled = true;
		}

		if ((!Start.usePiracyCheck) || (DeviceSupportChecker.isDeviceSupported())) // Piracy check
		{
			if ((gameCode = javax.microedition.midlet.a.a(Start.activity, "GAME-IGP-CODE")) == null)
				gameCode = Start.activity.getString(R.string.config_game_code);

			gamePackage = resources.getString(R.string.config_game_package);
			gameActivity = resources.getString(R.string.config_game_activity);

			Start.loadConfigFile();
			Start.applyConfig();

			if (javax.microedition.midlet.a.a(Start.activity, "MIDLET-FULLVERSION-URL") != null)
				fullVersionUrl = javax.microedition.midlet.a.a(Start.activity, "MIDLET-FULLVERSION-URL");

			Drawable localDrawable = resources.getDrawable(R.drawable.background_sms);
			Start.activity.getWindow().setBackgroundDrawable(localDrawable);

			if (!Start.isIgp)
			{
				// Without the text config, the demo length and trials come from integer resources;
				// out-of-range values exit the app before they are scrambled.
				demoTime = resources.getInteger(R.integer.config_demo_time);

				if ((demoTime > 500000L) || (demoTime < 10000L))
					Start.exitApp();
				demoTime = SmsWrapperUtils.scrambleLong(demoTime);

				demoAttempts = resources.getInteger(R.integer.config_demo_attempts);
				if ((demoAttempts == -1) && (!isUnlimitTrialTime))
					Start.exitApp();
				demoAttempts = SmsWrapperUtils.scrambleInt(demoAttempts);
			}
			else
			{
				// With the text config, each value is used only if its entry is present and
				// non-empty; otherwise the earlier static value stays.
				String mDemotime = Start.getConfig("SMSDemoTime");
				if ((mDemotime != null) && (mDemotime.length() > 0))
				{
					demoTime = Integer.parseInt(mDemotime);
					if ((demoTime > 500000L) || (demoTime < 10000L)){
						Start.exitApp();
					}
					demoTime = SmsWrapperUtils.scrambleLong(demoTime);
				}
				mDemotime = Start.getConfig("SMSDemoTrials");
				if ((mDemotime != null) && (mDemotime.length() > 0))
				{
					demoAttempts = Integer.parseInt(mDemotime);

					if ((demoAttempts == -1 ) && (!isUnlimitTrialTime)){
						Start.exitApp();
					}
					demoAttempts = SmsWrapperUtils.scrambleInt(demoAttempts);
				}
			}
			packageName = resources.getResourcePackageName(R.drawable.wrapper_background);
			operatorLogoId = resources.getIdentifier("operator_logo", "drawable", packageName);
			solsatraLogoId = resources.getIdentifier("solsatra_logo", "drawable", packageName);

			SmsWrapperUtils.logObject("SMSModel: ***** m_strPackageName: " + packageName);
			SmsWrapperUtils.logObject("SMSModel: ***** m_iOperator_Logo_Id: " + operatorLogoId);
			SmsWrapperUtils.logObject("SMSModel: ***** m_iSolsatra_Logo_Id: " + solsatraLogoId);

			TelephonyManager localTelephonyManager = (TelephonyManager)Start.activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

			simCountryIso = localTelephonyManager.getSimCountryIso().trim();
			// SmsWrapperState.pendingTitle, when set, replaces the SIM country used for detection.
			if (SmsWrapperState.pendingTitle != null)
				simCountryIso = SmsWrapperState.pendingTitle;
			simOperator = localTelephonyManager.getSimOperator();
			// Splitting needs at least five characters; shorter operator strings leave MCC and MNC
			// empty.
			if ((simOperator != null) && (simOperator.length() >= 5))
			{
				mccCode = simOperator.substring(0, 3);
				mncCode = simOperator.substring(3, simOperator.length());
			}
			String str = Start.getConfig("CountryCode");
			// The condition reduces to a non-null, non-empty value; it must hold at least three
			// characters, or substring throws.
			if ((str != null) && ((str == null) || (str.length() > 0)))
			{
				mccCode = str.substring(0, 3);
				mncCode = str.substring(3, str.length());
			}
			SmsWrapperUtils.logObject("SMSModel: onCreate(): Infomation of Sim card ");
			SmsWrapperUtils.logObject("Infomation of Sim card : SimCountryIso : " + localTelephonyManager.getSimCountryIso());
			SmsWrapperUtils.logObject("Infomation of Sim card : NetworkCountryIso : " + localTelephonyManager.getNetworkCountryIso());
			SmsWrapperUtils.logObject("Infomation of Sim card : SimOperator : " + localTelephonyManager.getSimOperator());
			SmsWrapperUtils.logObject("Infomation of Sim card : MCC : " + mccCode);
			SmsWrapperUtils.logObject("Infomation of Sim card : MNC : " + mncCode);
			SmsWrapperUtils.logObject("Infomation of Sim card : SimOperatorName : " + localTelephonyManager.getSimOperatorName());
			SmsWrapperUtils.logObject("Infomation of Sim card : SimSerialNumber : " + localTelephonyManager.getSimSerialNumber());
			SmsWrapperUtils.logObject("Infomation of Sim card : Line1Number : " + localTelephonyManager.getLine1Number());

			// carrierData is static, so the profiles load once per process.
			if (carrierData == null)
			{
				carrierData = new SMSProfileManager();
				carrierData.loadProfiles();
			}
			uiManager = SmsLocaleManager.getInstance(Start.activity);
			SmsLocaleManager.selectDefaultLocale();
			// A stored unique number is kept; otherwise a scrambled randomInt(1111, 9999) value is
			// stored. When SmsWrapperState.initialized is set, the fixed value is used instead.
			int i = SmsWrapperUtils.getIntPreference("PREFERENCES_UNIQUE_NUMBER", SmsWrapperUtils.scrambleInt(SmsWrapperUtils.randomInt(1111, 9999)));
			if (SmsWrapperState.initialized)
				i = 57501;
			SmsWrapperUtils.logObject("SMSModel: ***** uniqueKeyCode: " + i);
			SmsWrapperUtils.putPreference("PREFERENCES_UNIQUE_NUMBER", Integer.valueOf(i));
			long l = SmsWrapperUtils.getLongPreference("PREFERENCES_BUY_TIME", 0L);
			// A buy time up to 120000 ms in the past (and not in the future) counts as recent.
			if ((l > 0L) && (System.currentTimeMillis() - l <= 120000L) && (System.currentTimeMillis() - l > 0L))
			{
				recentlyBought = true;
			}

			layoutId = R.layout.layout_operator;
			SmsWrapperUtils.putPreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(true));
			SmsWrapperUtils.putPreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));

			// Only the first instance continues; any later one exits the app.
			if (WrapperState.instanceCount <= 1)
			{
				if ((SMS.price == null) || (SMS.price.equalsIgnoreCase("")))
				{
					// The price text is built only for actions 4 and 2, where a current profile
					// exists; getAction caches its result, so the second call is cheap.
					if ((getAction() != 4) && (getAction() != 2)){
						SMS.price = "";
					}
					else
					{
						String buyText;
						if (carrierData.getCurrentProfile() == null)
							buyText = "";
						else
						{
							String sentText = null;
							if (SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT"))
								sentText = getSmsText(14, 3);

							String str1 = formatLegalText(SMSProfileManager.isNullOrEmpty(sentText) ? getSmsText(14, 2) : sentText);
							if (SMSProfileManager.isNullOrEmpty(str1) || getOperatorField(2).equalsIgnoreCase("Denmark"))
							{
								String fullVersionText = Start.activity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
								if (getOperatorField(5).equalsIgnoreCase("1"))
									fullVersionText = fullVersionText + " " + Start.activity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
								getOperatorField(10);
								str1 = (String)insertPrice(fullVersionText, getOperatorField(4));
							}
							if ((getOperatorField(2).equalsIgnoreCase("Germany")) || (getOperatorField(2).equalsIgnoreCase("Austria")) || (getOperatorField(2).equalsIgnoreCase("Denmark")) || (SMS.isOneClickRemoved()))
							{
								if (!SMS.isOneClickRemoved()){
									buyText = str1 + " | " + Start.activity.getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
									SMS.lastResult = Start.activity.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
								}	else {
									String str2 = getOperatorField(4);
									buyText = Start.activity.getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
									SMS.lastResult = Start.activity.getString(R.string.MENUITEM_BUY_NOW_CONFIRM) + " " + getOperatorField(10) + " " + str2.substring(0, str2.length() - 3) + Start.activity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
								}
							}	else {
								buyText = str1 + " | " + Start.activity.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
							}
						}
						SMS.price = buyText;
					}
				}
				if ((SmsWrapperUtils.isUnlockedFlag("PREFERENCES_GAME_UNLOCKED")) && (!SMS.buyStarted)) {
					startFullGame();
				}	else {
					if (resources.getBoolean(R.integer.isFullGame)) {
						SMS.unlockPending = true;
					}
					if (demoEnded) {
						SmsWrapperUtils.putPreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
						setLayout(R.layout.layout_demo_ended);
					}	else if (!SMS.buyStarted) {
						// Outside a buy flow the operator screen is left in layoutId, and onResume
						// draws it.
						layoutId = R.layout.layout_operator;
						if (SMS.unlockPending)
							startFullGame();
						SmsWrapperState.pendingFlag = true;
					}	else {
						// Same routing as returnToLayout for a buy that was already in progress.
						if (SMS.buyState == 3) {
							setLayout(R.layout.layout_legal);
						}	else if ((SMS.buyState == 4) && (SMS.isUrlEmpty())) {
							if (SMS.getGameUrl().equalsIgnoreCase("MO"))
								setLayout(R.layout.layout_recover_igp_mo);
							else
								setLayout(R.layout.layout_recover_igp);
						}	else {
							actionCode = -1;
							getTheGame(getAction());
						}
						SmsWrapperState.pendingFlag = false;
					}
				}
			}
			else
			{
				Start.exitApp();
			}
		}
	}

	/**
	 * Pauses the demo timer when configured to and when a demo is running and not yet ended.
	 * Remaining time is the length minus the elapsed time: 60000 minus 45000 elapsed leaves 15000.
	 * It also saves any typed unlock code. If a logo screen is stored with its timer pending, that
	 * timer is cancelled and flagged for onWindowFocusChanged.
	 */
	public final void onPause()
	{
		if ((Start.pauseDemoOnMinimize) && (Start.activity != null) && (handler != null) && (!demoPaused) && (SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_STARTED")) && (SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_APPLICATION_END")))
		{
			remainingDemoTime = SmsWrapperUtils.unscrambleLong(demoTime) - (System.currentTimeMillis() - demoStartTime);
			SmsWrapperUtils.logObject("SMSModel: PauseDemo remainTime: " + remainingDemoTime);
			handler.removeCallbacks(demoTimeoutTask);
			demoPaused = true;
		}
		paused = true;
		if (layoutId == R.layout.layout_input_code)
			enteredCodeText = ((EditText)Start.activity.findViewById(R.id.editText_input_code)).getText().toString();
		int i = SmsWrapperUtils.getIntPreference("PREFERENCES_CURRENT_LAYOUT", 0);
		if (((i == R.layout.layout_gameloftlogo) || (i == R.layout.layout_operator)) && (layoutTimer != null))
		{
			layoutPending = true;
			layoutTimer.cancel();
			layoutTimer = null;
		}
	}

	/**
	 * Resumes a paused demo with the saved remaining time, or 1000 ms if only that much or less
	 * was left. demoStartTime is moved back by the time already used, so that 15000 left of 60000
	 * gives a start 45000 ms before now. It then rescans the inbox, stopping at the first valid
	 * reply, and redraws only if the window had focus.
	 */
	public final void onResume()
	{
		if ((Start.pauseDemoOnMinimize) && (Start.activity != null) && (handler != null) && (demoPaused))
		{
			SmsWrapperUtils.logObject("SMSModel: ResumeDemo remainTime: " + remainingDemoTime);
			if (remainingDemoTime > 1000L)
			{
				handler.postDelayed(demoTimeoutTask, remainingDemoTime);
				demoStartTime = System.currentTimeMillis() - (SmsWrapperUtils.unscrambleLong(demoTime) - remainingDemoTime);
			}
			else {
				handler.postDelayed(demoTimeoutTask, 1000L);
			}
			remainingDemoTime = 0L;
			demoPaused = false;
		}
		if ((!Start.usePiracyCheck) || (DeviceSupportChecker.isDeviceSupported()))
		{
			SmsWrapperUtils.logObject(" ************************** SMSModel onReume  ************************** ");
			if ((layoutId != R.layout.layout_operator) && (layoutId != R.layout.layout_gameloftlogo) && (SmsWrapperState.pendingFlag) && (SmsWrapperUtils.checkUnlocked("PREFERENCES_SMS_WAS_SENT")))
			{
				Uri localUri = Uri.parse("content://sms/inbox");
				Cursor localCursor = Start.activity.getContentResolver().query(localUri, null, null, null, null);
				SmsWrapperUtils.getStringPreference("PREFERENCES_SEVER_NUMBER");
				while (localCursor.moveToNext())
				{
					SmsWrapperUtils.logObject(" onResume From :" + localCursor.getString(2) + " : " + localCursor.getString(11));
					if ((SmsWrapperUtils.validateServer(localCursor.getString(2))) && (SmsWrapperUtils.validateUnlockCode(localCursor.getString(11)))){
						SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
						layoutId = R.layout.layout_unlocked_silent;
						break;
					}
				}
			}
			paused = false;
			focusOnResume = hasFocus;
			if (focusOnResume)
				setLayout(layoutId);
		}
	}

	/**
	 * Draws the screen when focus arrives after a resume that happened without focus, as long as
	 * the activity is not paused. A logo switch cancelled in onPause is restored first: the logo
	 * ids are reloaded and layoutId returns to the saved layout before scheduling.
	 */
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		SmsModel.hasFocus = hasFocus;
		SmsWrapperUtils.logObject("SMSModel: ***** onWindowFocusChanged ***** s_iCurrentLayoutId " + layoutId + " hasFocus " + hasFocus + " hasFocusOnResume " + focusOnResume + " s_bPaused " + paused);
		if ((hasFocus) && (!focusOnResume) && (!paused))
		{
			if (layoutPending)
			{
				Resources localResources = Start.activity.getResources();
				operatorLogoId = localResources.getIdentifier("operator_logo", "drawable", packageName);
				solsatraLogoId = localResources.getIdentifier("solsatra_logo", "drawable", packageName);
				layoutId = savedLayoutId;
				scheduleLayout(savedLayoutArg, savedLayoutId);
			}
			focusOnResume = SmsModel.hasFocus;
			setLayout(layoutId);
		}
	}
}
