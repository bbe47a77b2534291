/*
 * Loads purchase profiles from the "profiles" asset, one per line, with semicolon-separated
 * fields. A line is kept only if its id appears in the DefaultProfiles asset, unless that asset is
 * the single entry 0. Each kept line becomes an SMSProfile in the package-visible profiles map,
 * keyed by name. The current profile is set from the UI or restored lazily from a saved
 * preference, so loadProfiles must run first. While parsing, certain country and network values
 * bump shared counters on SmsModel and SMS.
 */
package com.solsatra.android.GloftAVEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class SMSProfileManager {
	
    private SMSProfile currentProfile;
    /**
     * Raw map from profile name to SMSProfile; it stays null until loadProfiles reads the asset,
     * and the click listener reads it directly.
     */
    HashMap profiles;
    
    
    /**
     * Treats null, empty and the literal four letters null as missing.
     */
    static boolean isNullOrEmpty(String s)  {
        if(s == null  || s.length() == 0 || s.equals("null"))
            return true;
        return false;
    }

    /**
     * Returns true on failure and false on success. A null profile is only logged and leaves the
     * current one unchanged; otherwise the name is saved so getCurrentProfile can restore it
     * later.
     */
    public final boolean setCurrentProfile(SMSProfile smsprofile) {
        boolean ret = false;
        if (smsprofile == null) {
            SmsWrapperUtils.logObject("setCurrentProfile(): Not a valid key or SMSProfile");
            ret = true;
        } else {
            currentProfile = smsprofile;
            SmsWrapperUtils.putPreference("PREFERENCES_SELECTED_PROFILE", currentProfile.getProperty(SMSProfile.PROFILE_NAME,0));
        }
        return ret;
    }

    /**
     * Returns true only when the profiles asset cannot be read; each successful call replaces the
     * whole map.
     */
    public final boolean loadProfiles () 
    {
        SmsWrapperUtils.logObject("********* SMSProfileManager: loadProfiles from data *********");
        
        String lines[] = null;
        lines = SmsWrapperUtils.readAssetSplit("profiles", "UTF-8", "\n");
        
        if(lines == null)  {
        		SmsWrapperUtils.logObject("profilesis null");
                return true;
        }
        
        String profilesToLoad[] = null;
        profilesToLoad = SmsWrapperUtils.readAssetSplit("DefaultProfiles", "UTF-8", ";");
        profiles = new HashMap();
        for (int i = 0; i < lines.length; i++) {  
        	 int fieldStart = 0;
        	 int pos = 0;
             // Every line must contain a semicolon, since a -1 here makes substring throw; the
             // text before it is the id used for filtering.
             pos = lines[i].indexOf(";", fieldStart);

             String profileId = lines[i].substring(fieldStart, pos);
             
        	int load=0;
        	// Example: DefaultProfiles "12;40" loads lines with id 12 or 40 and skips id 7; the
        	// filter is bypassed only when the list is exactly "0".
        	if (profilesToLoad.length!=1 || !profilesToLoad[0].equals("0"))	
     		{
     			
     			for (   int k=0; k<profilesToLoad.length; k++)
         		{
     				if(profilesToLoad[k].equals(profileId))
     				{
     					load=1;
     					break;
     				}
         		}
     		}
     		else
         	{
     			load=1;
         	} 
        	if(load==0)
	        		continue ;	
        	SMSProfile smsprofile = null;

            // Reads PROFILE_MAX fields in order, with fieldStart stepping past each semicolon, so a line
            // needs fifteen semicolon-terminated fields; field 0 is the id again and becomes the
            // name.
            for (int prop = 0; prop < SMSProfile.PROFILE_MAX; prop++) 
            {
                pos = lines[i].indexOf(";", fieldStart);
                String value =  lines[i].substring(fieldStart, pos);
             
                if (prop == SMSProfile.PROFILE_NAME) 
                {                  
                    smsprofile = new SMSProfile(value);
                }
                else if (prop == SMSProfile.PROFILE_COUNTRY)
                {
                	String countryName = null, countryCurrency = null, countryCode = null, countryPrefix = null, countryDialingPrefix = null;
                	
                	// A bracketed field such as Land(cur:XY:pre:dial) gives name Land, currency
                	// cur, code XY, prefix pre and dialing prefix dial; a field without '(' is
                	// just the name.
                	int bracketsStart = value.indexOf('('), bracketSeparator;
                	
                	if(bracketsStart != -1)
                	{
						bracketSeparator = value.indexOf(':', bracketsStart);
						countryName = value.substring(0, bracketsStart);
						countryCurrency = value.substring(bracketsStart + 1, bracketSeparator);
						countryCode = value.substring(bracketSeparator + 1, bracketSeparator + 3);
						bracketsStart = value.indexOf(':', bracketSeparator + 1) + 1;
						bracketSeparator = value.indexOf(':', bracketsStart);
						if ( bracketSeparator != -1 )
						{
							countryPrefix = value.substring (bracketsStart, bracketSeparator);
							countryDialingPrefix = value.substring(bracketSeparator + 1, value.indexOf(')', bracketSeparator + 1));
						}
                	}
                	else
					{
                		countryName = value;
                	}
                	
                	// Built in the order SMSProfile.setProperty reads for a country, and all five
                	// slots must exist even when some are null.
                	String params[] = new String[5];
                	params[0] = countryName;
                	params[1] = countryCurrency;
                	params[2] = countryCode;
                	params[3] = countryPrefix;
                	params[4] = countryDialingPrefix;
                	smsprofile.setProperty(prop, params);
                	
                	// Only exact matches on the whole field count, once per loaded profile.
                	if (value.equals("s_isTurkey(90:TR)"))
                	{
                		SmsModel.carrierCount++;
                	}
                	if (value.equals("s_isSFR(33:FR)"))
                	{
                		SMS.retryCount ++;
                	}
                }
                else if(prop == 6)
                {
                	// network type column
                	if (value.equals("WAP"))
                	{
                		SmsModel.carrierPriority ++;
                	}
                	smsprofile.setProperty(prop, value);
                }
                else if (prop == SMSProfile.PROFILE_LANGUAGES) {
                    value = lines[i].substring(fieldStart, pos);
                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** unparsedLanguages:").append(value).toString());
                    // The field is split on "||". The first part holds a language code in brackets
                    // followed by legal text, so "[en]Terms" gives code en and legal text
                    // Terms. Later parts fill the buy, club buy, club legal, club more legal and
                    // checksum slots in order.
                    int lang = 0;
                    // Starts as seven empty strings, so slots the text never reaches stay empty
                    // rather than null.
                    String languageFields[] = {
                        "", "", "", "", "" ,""  , "" 
                    };
                    for (;
                            value.indexOf(";", lang) != -1 || lang < value.length();) {
                        int j1 = value.indexOf("||", lang);
                        String langField;
                        if (j1 >= 0) {
                            langField = value.substring(lang, j1);
                        } else {
                            langField = value.substring(lang);
                        }
                        int offset = langField.indexOf('[');
                        // A first part without '[' leaves code and legal text empty.
                        if (offset != -1) {
                            int offset2 = langField.indexOf(']', offset);
                            languageFields[SMSProfile.LANGUAGE_CODE] = langField.substring(offset + 1, offset2);
                            languageFields[SMSProfile.LANGUAGE_LEGAL_TEXT] = langField.substring(offset2 + 1, langField.length());
                        }
                        // With no "||" at all, only code and legal text are set.
                        if (j1 == -1) {
                            break;
                        }
                        int l1 = j1 + 2;
                        j1 = value.indexOf("||", l1);
                        if (j1 >= 0) {
                            langField = value.substring(l1, j1);
                        } else {
                            langField = value.substring(l1);
                            languageFields[SMSProfile.LANGUAGE_BUY_TEXT] = langField;
                            break;
                        }
                        languageFields[SMSProfile.LANGUAGE_BUY_TEXT] = langField;
                        l1 = j1 + 2;
                        j1 = value.indexOf("||", l1);
                        if (j1 >= 0) {
                            langField = value.substring(l1, j1);
                        } else {
                            langField = value.substring(l1);
                            languageFields[SMSProfile.LANGUAGE_CLUB_BUY_TEXT] = langField;
                            break;
                        }
                        languageFields[SMSProfile.LANGUAGE_CLUB_BUY_TEXT] = langField;
                        l1 = j1 + 2;
                        j1 = value.indexOf("||", l1);
                        if (j1 >= 0) {
                            langField = value.substring(l1, j1);
                        } else {
                            langField = value.substring(l1);
                            languageFields[SMSProfile.LANGUAGE_CLUB_LEGAL_TEXT] = langField;
                            break;
                        }
                        languageFields[SMSProfile.LANGUAGE_CLUB_LEGAL_TEXT] = langField;
                        l1 = j1 + 2;
                        j1 = value.indexOf("||", l1);
                        if (j1 >= 0) {
                            langField = value.substring(l1, j1);
                        } else {
                            langField = value.substring(l1);
                            languageFields[SMSProfile.LANGUAGE_CLUB_MORE_LEGAL_TEXT] = langField;
                            break;
                        }
                        languageFields[SMSProfile.LANGUAGE_CLUB_MORE_LEGAL_TEXT] = langField;
                        lang = j1 + 2;
                        j1 = value.indexOf("||", lang);
                        if (j1 >= 0) {
                            langField = value.substring(lang, j1);
                        } else {
                            langField = value.substring(lang);
                            languageFields[SMSProfile.LANGUAGE_CHECKSUM] = langField;
                            break;
                        }
                        languageFields[SMSProfile.LANGUAGE_CHECKSUM] = langField;
                    }

                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Lang Code:").append(languageFields[ SMSProfile.LANGUAGE_CODE]).toString());
                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Legal Text:").append(languageFields[ SMSProfile.LANGUAGE_LEGAL_TEXT]).toString());
                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Buy Screen Text:").append(languageFields[ SMSProfile.LANGUAGE_BUY_TEXT]).toString());
                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub Buy Screen Text:").append(languageFields[ SMSProfile.LANGUAGE_CLUB_BUY_TEXT]).toString());
                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub Legal Text:").append(languageFields[ SMSProfile.LANGUAGE_CLUB_LEGAL_TEXT]).toString());
                    SmsWrapperUtils.logObject((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub More Legal Text:").append(languageFields[ SMSProfile.LANGUAGE_CLUB_MORE_LEGAL_TEXT]).toString());
                   
                    // Passes all seven slots, so SMSProfile fills every ContentItem field and
                    // records the code as the profile's language.
                    smsprofile.setProperty(prop, languageFields);
                } else   {
                    smsprofile.setProperty(prop, value);
                }
                // Moves past the semicolon just consumed, so the next field starts after it.
                fieldStart = pos + 1;
            }
            try	
  	        {
            	// A later line with the same name replaces the earlier profile; an exception is
            	// logged and parsing continues with the next line.
            	profiles.put(smsprofile.getProperty(SMSProfile.PROFILE_NAME,0) , smsprofile);
  	        }
  	        catch (Exception e)
  	        {
  	       	 SmsWrapperUtils.logObject(e);
  	        }
        }

        return false;
    }
    
    /**
     * Restores the selection lazily from the saved name; it stays null if the map was never loaded
     * or no profile has that name.
     */
    public final SMSProfile getCurrentProfile() {
        if (currentProfile == null) {
            String profileKey = SmsWrapperUtils.getStringPreference("PREFERENCES_SELECTED_PROFILE");
            if (profiles == null) {
                SmsWrapperUtils.logObject("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
            } else {
                setCurrentProfile((SMSProfile)profiles.get(profileKey));
            }
        }
        return currentProfile;
    }

    /**
     * Returns the profiles in reverse of the key set's order, or null if nothing was loaded; keys
     * iterated as A, B, C give C, B, A.
     */
    public final ArrayList getProfilesList() {
        if (profiles == null) {
            SmsWrapperUtils.logObject("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
            return null;
        }        
        ArrayList profileList = new ArrayList();
        Set keys =  profiles.keySet();
        int i= keys.size()-1;
        do 
        {
        	if(i<0)
        		break;  
            profileList.add(profiles.get(keys.toArray()[i]));
            i--; 
        }
        while (true);
        
        return profileList;
    }
    

}
