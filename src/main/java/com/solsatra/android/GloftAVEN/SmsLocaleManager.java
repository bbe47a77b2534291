/*
 * Chooses and applies the app language from the languages that the carrier's SMS profiles offer.
 * buildLanguageList gathers unique keys from SmsModel.carrierData, selectDefaultLocale picks one
 * at start-up, and getLanguageButtons turns the keys into sorted buttons for selectLanguageById to
 * match against a pressed id. selectDefaultLocale and selectLanguageById both save the choice
 * under PREFERENCES_SELECTED_LANGUAGE. All state is static, and getInstance must run first: its
 * constructor records the original locale, and it stores the activity that setLocaleToSystem and
 * getLanguageButtons use.
 */
package com.solsatra.android.GloftAVEN;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SmsLocaleManager {

    /**
     * Filled only by getLanguageButtons and searched by selectLanguageById, so the buttons must be
     * built before a selection can be matched.
     */
    private static ArrayList languageButtons;
    /**
     * Replaced on every getInstance call, even when the instance already exists, so the most
     * recent Start passed is the one used.
     */
    private static Start activity;
    private static SmsLocaleManager instance;
    private static Locale preferredLocale;
    /**
     * Captured once in the constructor, before this class changes the default, so
     * applyOriginalLocale can return to the device language.
     */
    private static Locale originalLocale;
    /**
     * Also written by setLocaleToSystem, so any locale applied through this class becomes the one
     * that applySelectedLocale and selectDefaultLocale reuse.
     */
    private static Locale selectedLocale;
    private static Locale systemLocale;

    /**
     * Set by buildLanguageList when a profile offers a paired key (VI/VS, ID/IN or BR/BP) and
     * never cleared, so it stays true for the rest of the process. selectDefaultLocale then treats
     * a two-entry list as a single language.
     */
    private static boolean dualLanguageSelected = false;

    // Singleton constructor
    private SmsLocaleManager() {
        SmsWrapperUtils.logObject("****************** SMSLocaleManager() ******************");
        originalLocale = Locale.getDefault();
        SmsWrapperUtils.logObject("****************** mOriginalLocale.getLanguage() : " + originalLocale.getLanguage());
        SmsWrapperUtils.logObject("****************** mOriginalLocale.getCountry() : " + originalLocale.getCountry());
    }

    public static SmsLocaleManager getInstance(Start start) {
        if (instance == null)
            instance = new SmsLocaleManager();

        activity = start;
        return instance;
    }

    @SuppressLint("DefaultLocale")
    private static ArrayList buildLanguageList(ArrayList vecProfiles) {
        // Build the list of languages.
        String temp = "";

        ArrayList languages = new ArrayList();

        for (SMSProfile profile : (ArrayList<SMSProfile>) vecProfiles) {
            String[] lngKeys = profile.getLanguageKeys(SMSProfile.PROFILE_LANGUAGES);

            // Profile 12 always offers English and both Chinese variants
            if (profile.getProperty(SMSProfile.PROFILE_NAME, 0).equalsIgnoreCase("12")) {
                lngKeys = new String[]{"EN", "ZH", "ZT"};
            }

            // A profile whose first key is VS or VI has its whole key list replaced by VI then VS,
            // so any other keys it returned are dropped; for example, VS, EN becomes VI, VS. The
            // later checks run on the replaced array, whose first key no longer matches them.
            if (lngKeys[0].equalsIgnoreCase("VS") || lngKeys[0].equalsIgnoreCase("VI")) {
                lngKeys = new String[2];
                lngKeys[0] = "VI";
                lngKeys[1] = "VS";
                dualLanguageSelected = true;
            }

            // Applies the same pairing rule to ID and IN, always stored as ID then IN.
            if (lngKeys[0].equalsIgnoreCase("ID") || lngKeys[0].equalsIgnoreCase("IN")) {
                lngKeys = new String[2];
                lngKeys[0] = "ID";
                lngKeys[1] = "IN";
                dualLanguageSelected = true;
            }
            // Applies the same pairing rule to BR and BP, always stored as BR then BP.
            if (lngKeys[0].equalsIgnoreCase("BR") || lngKeys[0].equalsIgnoreCase("BP")) {
                lngKeys = new String[2];
                lngKeys[0] = "BR";
                lngKeys[1] = "BP";
                dualLanguageSelected = true;
            }

            // Adds only keys not yet listed, keeping first-seen order; for example, profiles
            // giving EN, FR and FR, DE yield EN, FR, DE. The String match is case-sensitive, so
            // "en" and "EN" would both be kept.
            for (int j = 0; j < lngKeys.length; j++)
                if (!languages.contains(lngKeys[j])) {
                    temp += " " + lngKeys[j];
                    languages.add(lngKeys[j]);
                }
        }

        SmsWrapperUtils.logObject("SMSLanguage list " + temp);

        return languages;
    }

    private static void setLocaleToSystem(Locale loc) {
        SmsWrapperUtils.logObject("SMSLocaleManager.setLocaleToSystem(" + loc.getLanguage() + ")");

        if (systemLocale == null || !systemLocale.equals(loc.getLanguage())) {
            try {
                // selectedLocale and systemLocale are assigned before the calls that can throw, so
                // after a caught exception they already name the new locale even if the resources
                // were not updated.
                selectedLocale = loc;
                Configuration localeConf;
                systemLocale = loc;

                // Changes the JVM-wide default locale, then updates the base context's resources
                // so that later string lookups use the new language.
                Locale.setDefault(systemLocale);
                localeConf = new Configuration();
                localeConf.locale = systemLocale;
                activity.getBaseContext().getResources().updateConfiguration(localeConf, null);

            } catch (Exception e) {
                // A failure is logged and swallowed, so callers are not told whether the switch
                // took effect.
                SmsWrapperUtils.logObject(e);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public static ArrayList getLanguageButtons() {
        // First build the list of available language Ids.
        final ArrayList slist = buildLanguageList(SmsModel.carrierData.getProfilesList());

        // Each call discards the previous buttons and builds a new list, so the ids and order
        // follow the current profiles.
        languageButtons = new ArrayList();

        // Language button ids start at 912873 and only count buttons actually created
        int buttonIndex = 0;

        // Generate a language button for each language
        for (int i = 0, len = slist.size(); i < len; i++) {

            final String lngKey = (String) slist.get(i);

            if (lngKey != null) {
                MenuButton language = new MenuButton(activity.getApplicationContext());
                language.setId(912873 + buttonIndex);

                // Looks for a string resource named exactly like the key, such as EN; 0 means
                // there is none, and that key is skipped without using an id. Keys EN, XX and FR
                // with no XX resource give EN the id 912873 and FR the id 912874.
                int resId = activity.getResources().getIdentifier(lngKey, "string", activity.getPackageName());

                if (resId == 0) {
                    SmsWrapperUtils.logObject("Start: Language name not found: " + lngKey);
                    continue;
                }
                language.setText(activity.getString(resId));
                // Replaces the size 20 set by MenuButton with the text_size dimension.
                language.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size));
                // The tag keeps the language key, so selectLanguageById can build the locale after
                // sorting has moved the button.
                language.setTag(lngKey);
                languageButtons.add(language);
                buttonIndex++;
            }
        }

        int tmpSize = languageButtons.size();

        // Exchange sort by displayed name, ascending and ignoring case; for example, Français,
        // English, Deutsch become Deutsch, English, Français. Each button keeps its id, so after
        // sorting the ids no longer follow screen order.
        for (int i = 0; i < tmpSize - 1; i++) {
            for (int j = i + 1; j < tmpSize; j++) {
                MenuButton lang1 = (MenuButton) languageButtons.get(i);
                MenuButton lang2 = (MenuButton) languageButtons.get(j);

                if (((String) lang1.getText()).compareToIgnoreCase((String) lang2.getText()) > 0) {
                    MenuButton temp = (MenuButton) languageButtons.get(i);
                    languageButtons.set(i, languageButtons.get(j));
                    languageButtons.set(j, temp);
                }
            }
        }
        return languageButtons;
    }

    // Reapply the selected locale
    public static void applySelectedLocale() {
        if (selectedLocale != null) {
            setLocaleToSystem(selectedLocale);
        }
    }

    // Restore the original locale
    public static void applyOriginalLocale() {
        if (originalLocale != null) {
            setLocaleToSystem(originalLocale);
        }
    }

    public static void applyPreferredLocale() {
        // Reads back the lowercase code saved by selectDefaultLocale or selectLanguageById, such
        // as br.
        preferredLocale = new Locale(SmsWrapperUtils.getStringPreference("PREFERENCES_SELECTED_LANGUAGE"));

        if (preferredLocale != null)
            setLocaleToSystem(preferredLocale);
    }

    @SuppressLint("DefaultLocale")
    public static void selectDefaultLocale() {
        // A language chosen earlier is simply reapplied, skipping the list and the preference
        // write.
        if (selectedLocale != null) {
            setLocaleToSystem(selectedLocale);
        } else {
            ArrayList languageKeys = buildLanguageList(SmsModel.carrierData.getProfilesList());

            // Start with the default locale
            selectedLocale = originalLocale;

            // If the profiles offer one key or one dual pair, the first key wins, so VI, VS
            // selects vi. Otherwise the device locale stays when its language or country is in the
            // list: pt_BR with EN, BR stays through the country match. When neither is listed,
            // English is chosen, and languageSelectionMode is also set if EN is missing.
            if (languageKeys.size() == 1 || (languageKeys.size() == 2 && dualLanguageSelected)) {
                selectedLocale = new Locale((String) languageKeys.get(0));
            } else {
                // If the device language is not offered, select the English version
                if (!languageKeys.contains(selectedLocale.getLanguage().toUpperCase()) && !languageKeys.contains(selectedLocale.getCountry().toUpperCase())) {
                    selectedLocale = new Locale("en");

                    if (!languageKeys.contains("EN"))
                        SmsModel.languageSelectionMode = true;
                }
            }

            // pt_BR becomes language br to match the BR key, so the pt_BR example above ends as
            // br.
            if (selectedLocale.getLanguage().equalsIgnoreCase("PT") && selectedLocale.getCountry().equalsIgnoreCase("BR")) {
                selectedLocale = new Locale("br");
            }

            // zh_TW becomes ZT, the key that profile 12 offers next to ZH.
            if (selectedLocale.getLanguage().equalsIgnoreCase("ZH") && selectedLocale.getCountry().equalsIgnoreCase("TW")) {
                selectedLocale = new Locale("ZT");
            }

            preferredLocale = new Locale(selectedLocale.getLanguage().toUpperCase());
            setLocaleToSystem(selectedLocale);
            // Saved lowercase, for example br, which applyPreferredLocale reads back later.
            SmsWrapperUtils.putPreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
        }
    }

    /**
     * The range test is only a quick filter; the loop then matches exact ids, so an id with no
     * button returns false.
     */
    public static boolean selectLanguageById(int id) {
        // First check if the ID is in the range of language button IDs

        if ((id >= 912873) && (id <= 912873 + languageButtons.size())) {

            // Now actually look for the language with the given ID
            for (Iterator iter = languageButtons.iterator(); iter.hasNext(); ) {
                MenuButton language = (MenuButton) iter.next();
                // Builds the locale from the tag key, so FR gives language fr, which is then saved
                // in lowercase.
                if (language.getId() == id) {
                    // Here we got it
                    selectedLocale = new Locale(language.getTag().toString());
                    preferredLocale = new Locale(language.getTag().toString());
                    setLocaleToSystem(selectedLocale);
                    SmsWrapperUtils.putPreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());

                    return true;
                }
            }
            return false;
        }

        return false;
    }
}
