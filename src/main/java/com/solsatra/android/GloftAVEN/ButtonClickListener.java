/*
 * Routes every button press on the purchase screens. While no demo is running or pending, it
 * records the clicked view's id in static SmsModel state. A known fixed id is handled directly
 * (layout switch, purchase step, code entry or exit) and the method returns. Otherwise the id is
 * matched against the generated country, profile and language buttons. Most actions call back into
 * the SmsModel given at construction.
 */
package com.solsatra.android.GloftAVEN;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Iterator;
import java.util.Vector;

final class ButtonClickListener implements View.OnClickListener 
{
	private SmsModel model;
	
	ButtonClickListener (SmsModel model) 
	{
		this.model = model;
	}
	
	public final void onClick(View v) 
	{
		String [] profileIds;
		
		if(!SmsModel.demoRunning && !SmsModel.demoPending)
		{	
			try
			{
				// The Button cast is tried first; a ClassCastException moves to the ImageButton
				// cast, so any other view type throws out of the catch.
				SmsModel.lastClickedId=((Button)v).getId();
			}
			catch (Exception e)
			{
				SmsModel.lastClickedId=((ImageButton)v).getId();
				
			}
		
			switch (SmsModel.lastClickedId) 
			{
			case 222:
				// Only this case breaks instead of returning, so after switching to country
				// selection the dynamic-id checks below still run for this id.
				SmsModel.enableOtherCountries(true);
				model.setLayout(R.layout.layout_country_selection);
				break;
			case R.id.button_play_full_game:
				model.startFullGame();
				return;
			case R.id.sk_back_button:
				model.onKeyBack();
				return;
			case R.id.button_exit:
				Start.activity.exitApp();
				return;
			case R.id.button_get_the_game:
			case R.id.button_get_the_game_2:
			case R.id.button_recover_IGP:
				model.getTheGame (SmsModel.getAction());
				return;
			case 333:
			case R.id.button_recover_IGP_MO:
			case R.id.button_other_countries:
				SmsModel.onWebsiteRequested(model);
				return;
			case R.id.button_insert_code:
				model.setLayout(R.layout.layout_input_code);
				return;
			case R.id.button_confirm_code:
				SmsModel.checkUnlockCode (model);
				return;
			case R.id.button_get_new_unlock_code:
				model.setLayout(R.layout.layout_note_recovery);
				return;
			case R.id.button_play_demo:
			case R.id.button_play_demo_now:
				SmsModel.startDemo(model);				
				return;
			case R.id.button_note_recovery:
				model.setLayout(R.layout.layout_country_selection);
				return;
			case R.id.button_get_the_game_confirmed:
			case R.id.button_get_the_game_confirmed_2:
				// These three countries get a separate confirmation layout first; every other
				// country goes straight to the SMS confirmation step.
				if(SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("United Kingdom") ||
						SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("Germany") ||
						SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("Austria") )
				{
					model.setLayout(R.layout.layout_sms_confirm);
				}
				else 
				{
					SmsModel.onBuyConfirmed(model);
				}
				return;
			case R.id.button_legal:
				model.setLayout(R.layout.layout_legal);
				return;
			case R.id.button_help:
			case R.id.button_support:
				model.setLayout(R.layout.layout_help);
				return;
			case R.id.button_buy_now_confirm:
				SmsModel.onBuyConfirmed(model);
				return;
			case R.id.button_sms_try_again:
				// The buy menu is shown again only if a purchase already began and the country is
				// one of these four, or one-click is removed; otherwise the SMS confirmation is
				// repeated.
				if(SMS.buyStarted && 
						   (SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("Germany")||
							SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("Austria")||	
							SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("Denmark") ||
							SmsModel.getOperatorField(SMSProfile.PROFILE_COUNTRY).equalsIgnoreCase("Turkey") ||
							SMS.isOneClickRemoved()
							))
				{
						model.setLayout(R.layout.layout_sms_buy_menu);
				}
				else 
				{
					SmsModel.onBuyConfirmed(model);
				}
				return;
				
			case R.id.button_main_menu:
				// There is no break here: after possibly setting isFullGameBuild, this case runs
				// on into the main-menu layout of the next case.
				if (!SmsWrapperUtils.checkUnlocked("PREFERENCES_DEMO_APPLICATION_END"))
					SmsModel.isFullGameBuild = true;
			case R.id.button_main_menu_IGP:
				model.setLayout(R.layout.layout_main_menu);
				return;
			default:
				break;
				
			}
			
			SMSProfileManager profileManager = SmsModel.carrierData;
			if (profileManager.profiles == null)
			{
				SmsWrapperUtils.logObject("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
				profileIds = null;
			}
			else
			{
				// Each loaded profile's country is collected, but only the resulting count is
				// used, as the bound of the loop below.
				Iterator iterator = profileManager.profiles.keySet().iterator();
				Vector<String> countries = new Vector<String>();
				while (iterator.hasNext())
				{
					String key = (String) iterator.next();
					countries.add(((SMSProfile) profileManager.profiles.get(key)).getProperty(SMSProfile.PROFILE_COUNTRY, 2));
				}
				profileIds = new String[countries.size()];
				countries.copyInto(profileIds);
			}
			
			// country and profile buttons are created with ids offset by their index
			for ( int i= 0; i < profileIds.length ; i++ )
			{
				// Example: with three profiles, ids 5445 to 5447 select countries and 2245 to 2247
				// select profiles; id 5446 passes the clicked view's tag, which must be a
				// CountryEntry.
				if(SmsModel.lastClickedId==i+5445)
				{	
					model.selectCountry((CountryEntry)v.getTag());
				}
				if(SmsModel.lastClickedId==i+2245)
				{
					SMSProfile selectedProfile= (SMSProfile) (v.getTag());
					// Storing the profile as current also saves its name as a preference, and the
					// SMS text is rebuilt before the buy menu appears.
					SmsModel.carrierData.setCurrentProfile(selectedProfile);
					SmsModel.smsText = SmsModel.getSmsText(14, 0);
					model.setLayout(R.layout.layout_sms_buy_menu);
				}
			}
			
			// Tried for every id that reaches this point; a match ends language selection mode and
			// returns to the default layout.
			if(SmsModel.uiManager.selectLanguageById(SmsModel.lastClickedId))	
			{
				SmsModel.languageSelectionMode = false ;
				model.setLayout(model.getDefaultLayout());
			}
		}
		
	}

}
