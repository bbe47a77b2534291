/*
 * Holds static state for an in-game purchase flow and starts the wrapper activity that performs
 * the purchase. stateInitIGP2 must run first, because it loads the package and activity names that
 * the buy and legal paths put into their ComponentName. getPriceIGP2 decides whether a price is
 * shown and records the pending unlock key. stateBuyIGP2 and getLegalIGP2 set buyStarted and
 * buyState and bring the wrapper activity to the front. clearWrapperData2 resets buyStarted.
 */
package com.solsatra.android.GloftAVEN;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import com.solsatra.android.wrapper.WrapperContextProvider;
import javax.microedition.midlet.a;

public class SMS
{
  public static boolean debugEnabled;
  private static String gamePackage = "";
  private static String wrapperActivity = "";
  public static String lastResult;
  public static String priceText = "";
  public static String price = "";
  public static boolean unlockPending = false;
  public static boolean buyStarted = false;
  public static int buyState = 0;
  public static String gameCode = "";
  public static String pageCode = "";
  public static String gameUrl = "";
  public static String gameTitle = "";
  public static int retryCount = 0;
  static boolean legalAccepted = false;
  public static boolean igpReady = false;
  public static boolean wrapperInitDone = false;
  
  /**
   * Returns "" to hide the offer in three cases: the resource flag is set while the one-click flow
   * is not removed; the page code is null or empty; or the page is already unlocked. Otherwise it
   * returns the stored price, or SmsModel's button text when there is no wrapper context and no
   * price.
   */
  public static String getPriceIGP2(String paramString1, String paramString2)
  {
    SmsWrapperUtils.logObject("********** SMS: getPriceIGP() **********");
    SmsWrapperUtils.logObject("********* pageCode : " + paramString1);
    SmsWrapperUtils.logObject("********* gameCode : " + paramString2);
    if ((WrapperContextProvider.getContext().getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp)) && 
      (!isOneClickRemoved())) {
      return "";
    }
    // pageCode is overwritten before it is validated, so even a rejected call replaces the
    // previous page.
    pageCode = paramString1;
    if ((paramString1 == null) || ((pageCode != null) && (pageCode.equalsIgnoreCase("")))) {
      return "";
    }
    // Sets pendingCode as a side effect; for page "3" the key becomes buyGamePrefKey + "3", which
    // getLegalIGP2 and isUrlEmpty later check.
    if ((SmsWrapperUtils.checkUnlocked(SmsWrapperUtils.pendingCode = SmsWrapperUtils.buyGamePrefKey + pageCode)) && 
      (!isOneClickRemoved())) {
      return "";
    }
    // When a wrapper context exists, an empty or null price is returned unchanged rather than
    // replaced.
    if ((SmsWrapperUtils.getContext() == null) && ((price == null) || (price.equalsIgnoreCase("")))) {
      return SmsModel.getBuyButtonText();
    }
    return price;
  }
  
  public static void stateBuyIGP2(String page, String game, String url, String title)
  {
    gameTitle = title;
    priceText = null;
    SmsWrapperUtils.logObject("********** SMS: stateBuyIGP() **********");
    SmsWrapperUtils.logObject("********* pageCode : " + page);
    SmsWrapperUtils.logObject("********* gameCode : " + game);
    
    SmsWrapperUtils.logObject("********* gameURL : " + url);
    pageCode = page;
    gameCode = game;
    gameUrl = url;
    if ((pageCode == null) || ((pageCode != null) && (pageCode.equalsIgnoreCase("")))) {
      return;
    }
    SmsWrapperUtils.pendingCode = SmsWrapperUtils.buyGamePrefKey + pageCode;
    SmsWrapperUtils.billCode = SmsWrapperUtils.billTypePrefKey + pageCode;
    
    // pageCode must be a decimal integer counted from 1. Page "2" selects supportedResolutions[1].
    // A non-numeric code, "0" or an index that is too large throws here, before buyStarted is set.
    HttpConfig.cachedUserAgent = ClientConfig.supportedResolutions[(Integer.parseInt(pageCode) - 1)];
    
    buyStarted = true;
    // The buy path records state 4; the legal path below records state 3.
    buyState = 4;
    ComponentName localComponentName = new ComponentName(gamePackage, wrapperActivity);
    Intent localIntent = new Intent();
    // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT
    localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    localIntent.setComponent(localComponentName);
    // a.MW is the fallback launcher, and its intent is read just below, so it must be non-null
    // even when Start.activity is used.
    if (Start.activity != null) {
      Start.activity.startActivity(localIntent);
    } else {
      a.MW.startActivity(localIntent);
    }
    // The layout is reset unless the launching intent carries IS_FULL or the full game was already
    // launched.
    if ((!a.MW.getIntent().hasExtra("IS_FULL")) && (!SmsModel.fullGameLaunched)) {
      SmsModel.returnToLayout();
    }
    Start.game.demoRunning = false;
  }
  
  public static boolean isOneClickRemoved()
  {
    return Start.useSfrFlow;
  }
  
  public static boolean stateInitIGP2()
  {
    SmsWrapperUtils.logObject("********** SMS: stateInitIGP() **********");
    Resources localResources = WrapperContextProvider.getContext().getResources();
    
    gamePackage = localResources.getString(R.string.config_game_package);
    wrapperActivity = localResources.getString(R.string.config_wrapper_activity);
    localResources.getString(R.string.config_game_activity);
    return true;
  }
  
  public static boolean getLegalIGP2()
  {
    SmsWrapperUtils.logObject("********** SMS: getLegalIGP() **********");
    if ((WrapperContextProvider.getContext().getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp)) && 
      (!isOneClickRemoved())) {
      return false;
    }
    // Launches the wrapper only when the pending page is still locked and a non-empty price
    // exists. The method returns false only when the one-click flag blocks it.
    if ((!SmsWrapperUtils.checkUnlocked(SmsWrapperUtils.pendingCode)) && (price != null) && (!price.equalsIgnoreCase(""))) {
      buyStarted = true;
      buyState = 3;
      ComponentName localComponentName = new ComponentName(gamePackage, wrapperActivity);
      Intent localIntent = new Intent();
      // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT
      localIntent.addFlags(537001984);
      localIntent.setComponent(localComponentName);
      if (Start.activity != null) {
        Start.activity.startActivity(localIntent);
      } else {
        a.MW.startActivity(localIntent);
      }
      if ((!a.MW.getIntent().hasExtra("IS_FULL")) && (!SmsModel.fullGameLaunched)) {
        SmsModel.returnToLayout();
      }
      Start.game.demoRunning = false;
    }
    return true;
  }
  
  public static void clearWrapperData2()
  {
    SmsWrapperUtils.logObject("********** SMS: clearWrapperData() **********");
    buyStarted = false;
  }
  
  /**
   * Despite its name, reports whether the pending page's key is unlocked.
   */
  public static boolean isUrlEmpty()
  {
    return SmsWrapperUtils.checkUnlocked(SmsWrapperUtils.pendingCode);
  }
  
  /**
   * Reads the string preference under the billCode key last set by stateBuyIGP2.
   */
  public static String getGameUrl()
  {
    return SmsWrapperUtils.getStringPreference(SmsWrapperUtils.billCode);
  }
}
