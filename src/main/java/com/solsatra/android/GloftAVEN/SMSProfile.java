/*
 * Holds one purchase profile built by the profile manager. Plain properties live in a fixed array
 * indexed by the PROFILE_ constants. Multi-part language and country values are stored as
 * ContentItem and CountryEntry objects, keyed by their first field. The array slot of those two
 * properties keeps only the first key added, so getProperty and getPurchaseInfo always read that
 * first entry. Text returned by getProperty has two control characters mapped to printable ones.
 */
package com.solsatra.android.GloftAVEN;

import java.util.HashMap;

public final class SMSProfile {
    /**
     * Sized to PROFILE_MAX, so 14 is the highest valid slot.
     */
    private String properties[] = new String[15];
    /**
     * Language entries keyed by their language code, each value a ContentItem.
     */
    private HashMap<String, Object> languages;
    private HashMap<String, CountryEntry> purchaseInfos;

    public SMSProfile(String profileName) {
        languages = new HashMap<String, Object>();
        purchaseInfos = new HashMap<String, CountryEntry>();
        properties[PROFILE_NAME] = profileName;
    }

    public final void setProperty(int property, String value) {
        // Wraps the value in a one-element array so the array overload stores it as plain text.
        setProperty(property, new String[]{
                value
        });
    }

    public final void setProperty(int property, String aString[]) {
        // Properties at or above PROFILE_MAX are logged and ignored.
        if (property >= PROFILE_MAX) {
            SmsWrapperUtils.logObject((new StringBuilder()).append("SMSProfile: property ").append(property).append(" exceeds PROFILE_MAX").toString());
            return;
        }
        // Any property given a single element stores it as plain text; with more elements only
        // languages and country are handled, and anything else is dropped.
        if (aString.length <= 1) {
            properties[property] = aString[0];
        } else if (property == PROFILE_LANGUAGES) {
            String languageCode = aString[0];
            String legalText = aString[1];
            SmsWrapperUtils.logObject((new StringBuilder()).append("SETTING PROFILES ").append(languageCode).toString());
            SmsWrapperUtils.logObject((new StringBuilder()).append("SETTING PROFILES ").append(legalText).toString());
            ContentItem language = new ContentItem();
            language.code = languageCode;
            language.legalText = legalText;
            // Optional fields fill in order, so a four-element array sets buyText and clubBuyText
            // but leaves clubLegalText, clubMoreLegalText and checksum unset.
            if (aString.length > 2) {
                language.buyText = aString[2];
            }
            if (aString.length > 3) {
                language.clubBuyText = aString[3];
            }
            if (aString.length > 4) {
                language.clubLegalText = aString[4];
            }
            if (aString.length > 5) {
                language.clubMoreLegalText = aString[5];
            }
            if (aString.length > 6) {
                language.checksum = aString[6];
            }
            languages.put(languageCode, language);
            // Only the first language added becomes the one getProperty reads.
            if (properties[PROFILE_LANGUAGES] == null) {
                properties[PROFILE_LANGUAGES] = languageCode;
            }
        } else if (property == PROFILE_COUNTRY) {
            String countryName = aString[0];
            String currency = aString[1];
            String countryCode = aString[2];
            // Reads index 4, so the country array must have at least five elements, as the profile
            // manager always builds it.
            String dialingPrefix = aString[4];
            CountryEntry country = new CountryEntry();
            country.countryName = countryName;
            country.currency = currency;
            country.countryCode = countryCode;
            country.dialingPrefix = dialingPrefix;
            purchaseInfos.put(countryName, country);
            if (properties[PROFILE_COUNTRY] == null) {
                properties[PROFILE_COUNTRY] = countryName;
            }
        }
    }

    public final String getProperty(int property, int subProperty) {
        if (property >= PROFILE_MAX) {
            SmsWrapperUtils.logObject((new StringBuilder()).append("SMSProfile: property ").append(property).append(" exceeds PROFILE_MAX").toString());
            return null;
        }
        // Kept when a sub-property matches no branch, and still passed through the character
        // replacement below.
        String value = "";
        if (property == PROFILE_LANGUAGES) {
            // Always uses the language named in the array slot, which is the first one added.
            ContentItem language = (ContentItem) languages.get(properties[PROFILE_LANGUAGES]);
            if (subProperty == LANGUAGE_CODE) {
                value = language.code;
            } else if (subProperty == LANGUAGE_LEGAL_TEXT) {
                value = language.legalText;
            } else if (subProperty == LANGUAGE_BUY_TEXT) {
                // the remaining texts are returned without character replacement
                return language.buyText;
            } else if (subProperty == LANGUAGE_CLUB_BUY_TEXT) {
                return language.clubBuyText;
            } else if (subProperty == LANGUAGE_CLUB_LEGAL_TEXT) {
                return language.clubLegalText;
            } else if (subProperty == LANGUAGE_CLUB_MORE_LEGAL_TEXT) {
                return language.clubMoreLegalText;
            } else if (subProperty == LANGUAGE_CHECKSUM) {
                return language.checksum;
            }
        } else if (property == PROFILE_COUNTRY) {
            // Reads the first country added: sub-property 0 gives its name and 1 its currency.
            CountryEntry country = purchaseInfos.get(properties[PROFILE_COUNTRY]);
            if (subProperty == PURCHASE_COUNTRY_NAME) {
                value = country.countryName;
            } else if (subProperty == PURCHASE_CURRENCY) {
                value = country.currency;
            }
        } else {
            value = properties[property];
        }
        
        value = value.replace('\u0080', '\u20AC');  
        value = value.replace('\u0092', '`');  
        
        return value;
    }

    /**
     * Returns all language codes in the map's key order, or null after logging if the conversion
     * throws.
     */
    public final String[] getLanguageKeys(int i) {
        String as[] = null;
        try {
            as = SmsWrapperUtils.toStringArray(languages.keySet().toArray());
        } catch (Exception exception) {
            SmsWrapperUtils.logObject(exception);
        }
        return as;
    }

    /**
     * Returns the entry for the first country stored, the same one getProperty reads.
     */
    public final CountryEntry getPurchaseInfo() {
        return purchaseInfos.get(properties[PROFILE_COUNTRY]);
    }

    /**
     * Indexes into properties: NAME, COUNTRY and LANGUAGES get special handling, and every other
     * slot below PROFILE_MAX holds a plain string.
     */
    public static final int PROFILE_NAME = 0;
    public static final int PROFILE_COUNTRY = 2;
    public static final int PROFILE_LANGUAGES = 14;
    public static final int PROFILE_MAX = 15;
    /**
     * Sub-property indexes for PROFILE_LANGUAGES; they match the positions in the array passed to
     * setProperty.
     */
    public static final int LANGUAGE_CODE = 0;
    public static final int LANGUAGE_LEGAL_TEXT = 1;
    public static final int LANGUAGE_BUY_TEXT = 2;
    public static final int LANGUAGE_CLUB_BUY_TEXT = 3;
    public static final int LANGUAGE_CLUB_LEGAL_TEXT = 4;
    public static final int LANGUAGE_CLUB_MORE_LEGAL_TEXT = 5;
    public static final int LANGUAGE_CHECKSUM = 6;
    public static final int PURCHASE_COUNTRY_NAME = 0;
    public static final int PURCHASE_CURRENCY = 1;

}
