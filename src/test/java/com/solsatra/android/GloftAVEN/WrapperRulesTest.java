/*
 * Checks the rules behind loading SMS profiles from the app's assets, choosing and switching the
 * language through SmsLocaleManager, the scrambling and SMS checks of SmsWrapperUtils, and country
 * equality. SmsWrapperUtils works through one static context, so setUp points it at the
 * application. The assets helper swaps in a wrapper whose assets come from a temporary archive.
 * The language checks reset the SmsLocaleManager singleton by reflection and fill
 * SmsModel.carrierData directly before each selection, so each call sees only the profiles it
 * offers.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules under Start's jobs: profiles, language choice, scrambling and SMS checks, country equality. */
@RunWith(Host.Runner.class)
public class WrapperRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Preferences and assets are read through this context, so each method starts from the
        // application's shipped files.
        SmsWrapperUtils.setContext(app);
    }

    /** Assets of the app replaced by these two files (profiles lines, DefaultProfiles). */
    private void assets(String profiles, String defaults) throws Exception {
        // Builds a zip with entries under assets/, the layout an AssetManager reads from an added
        // path. SmsWrapperUtils then gets a context whose getAssets returns that manager, so
        // loadProfiles reads these two strings instead of the shipped files.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/profiles"));
            zip.write(profiles.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/DefaultProfiles"));
            zip.write(defaults.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        SmsWrapperUtils.setContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    private static String line(String id) {
        // One profile line with the id in the first field and appended to the number field, so
        // line("1") carries the number 55501.
        return id + ";standard;Land(EUR:LA:1:100);Net<01>(01);1 EUR;0;SMS;MT;;;E;AVEN;5550" + id + ";0;[EN]Legal;\n";
    }

    @Test
    public void loadProfilesParsesTheShippedProfiles() {
        SMSProfileManager manager = new SMSProfileManager();
        // loadProfiles returns false here while still filling profiles, so its return value does
        // not signal whether profiles were found.
        assertFalse(manager.loadProfiles());
        // The shipped profiles file gives nine profiles with ids 101 to 109.
        assertEquals(new TreeSet<>(List.of("101", "102", "103", "104", "105", "106", "107", "108", "109")), new TreeSet<>(manager.profiles.keySet()));
        SMSProfile uk = (SMSProfile) manager.profiles.get("104");
        CountryEntry country = uk.getPurchaseInfo();
        assertEquals("United Kingdom", country.countryName);
        assertEquals("GBP", country.currency);
        assertEquals("GB", country.countryCode);
        assertEquals("234|235", country.dialingPrefix);
        assertEquals("United Kingdom", uk.getProperty(SMSProfile.PROFILE_COUNTRY, 0));
        // getProperty takes a field index and an entry within that field; field 3 keeps the raw
        // network text with its brackets.
        assertEquals("Brightcell<91|92>(91|92)", uk.getProperty(3, 0));
        assertEquals("55504", uk.getProperty(12, 0));
        assertEquals("GB", uk.getProperty(14, 0));
        // Field 14 holds the country code, then the price text, then an extra text that is empty
        // for this profile but set for profile 101.
        assertTrue(uk.getProperty(14, 1).startsWith("Price: 3.00 GBP"));
        assertEquals("", uk.getProperty(14, 2));
        assertEquals("Vollversion für 4,99 EUR (inkl. MwSt.) kaufen.", ((SMSProfile) manager.profiles.get("101")).getProperty(14, 2));
        CountryEntry international = ((SMSProfile) manager.profiles.get("109")).getPurchaseInfo();
        assertEquals("International", international.countryName);
        // The international profile has a country name but no country code.
        assertNull(international.countryCode);
    }

    @Test
    public void defaultProfilesFilterTheLinesAndZeroLoadsAll() throws Exception {
        SMSProfileManager manager = new SMSProfileManager();
        // The DefaultProfiles list "3;1" keeps only those ids, in any order, and drops profile 2;
        // a list of "0" keeps every line.
        assets(line("1") + line("2") + line("3"), "3;1");
        assertFalse(manager.loadProfiles());
        assertEquals(new TreeSet<>(List.of("1", "3")), new TreeSet<>(manager.profiles.keySet()));
        assets(line("1") + line("2") + line("3"), "0");
        assertFalse(manager.loadProfiles());
        assertEquals(3, manager.profiles.size());
    }

    // ---- SmsLocaleManager ----

    private static SMSProfile profile(String id, String language) {
        SMSProfile profile = new SMSProfile(id);
        // Only the first of the seven language slots is set, so each profile offers exactly one
        // language.
        profile.setProperty(SMSProfile.PROFILE_LANGUAGES, new String[] {language, "", "", "", "", "", ""});
        return profile;
    }

    /** Profiles offering these languages (one each; profile "12" as the code has it), and a fresh locale manager. */
    private Start offer(Locale device, String... languages) throws Exception {
        Locale.setDefault(device);
        // Clears the singleton and its remembered choice so getInstance builds a fresh manager
        // that reads the profiles set below.
        for (String name : new String[] {"instance", "selectedLocale", "dualLanguageSelected"}) {
            Field field = SmsLocaleManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("dualLanguageSelected") ? Boolean.FALSE : null);
        }
        SmsModel.languageSelectionMode = false;
        SmsModel.carrierData = new SMSProfileManager();
        SmsModel.carrierData.profiles = new HashMap();
        for (int i = 0; i < languages.length; i++) {
            // Ids run 1, 2, 3 by position, except the entry "12", which becomes profile "12"
            // offering EN.
            String id = languages[i].equals("12") ? "12" : String.valueOf(i + 1);
            SmsModel.carrierData.profiles.put(id, profile(id, languages[i].equals("12") ? "EN" : languages[i]));
        }
        // get() without setup() creates the activity object without running its lifecycle; it is
        // then passed to the manager as its context.
        Start start = Robolectric.buildActivity(Start.class).get();
        SmsLocaleManager.getInstance(start);
        return start;
    }

    private String chosen(Locale device, String... languages) throws Exception {
        offer(device, languages);
        // The choice is read back from the stored preference, in lower case.
        SmsLocaleManager.selectDefaultLocale();
        return SmsWrapperUtils.getStringPreference("PREFERENCES_SELECTED_LANGUAGE");
    }

    @Test
    public void selectDefaultLocaleRules() throws Exception {
        // The device language wins when offered; otherwise English wins when offered.
        assertEquals("de", chosen(Locale.GERMANY, "FR", "DE"));
        assertEquals("en", chosen(Locale.JAPAN, "FR", "EN"));
        assertFalse(SmsModel.languageSelectionMode);
        // With neither the device language nor English offered, English is still stored, and
        // selection mode is turned on.
        assertEquals("en", chosen(Locale.JAPAN, "FR", "DE"));
        assertTrue(SmsModel.languageSelectionMode);
        // A single offered language is chosen even when the device language differs.
        assertEquals("fr", chosen(Locale.GERMANY, "FR"));
        // pairs count as one language: the first of the pair wins
        assertEquals("vi", chosen(Locale.US, "VS"));
        assertEquals("id", chosen(Locale.US, "IN"));
        assertEquals("br", chosen(Locale.US, "BP"));
        // pt_BR matches BR by its country and becomes br; zh_TW becomes ZT, offered by profile 12
        assertEquals("br", chosen(new Locale("pt", "BR"), "EN", "BR"));
        // With profile 12 present, a Taiwan device gets zt and a China device gets zh.
        assertEquals("zt", chosen(Locale.TAIWAN, "12", "FR"));
        assertEquals("zh", chosen(Locale.CHINA, "12", "FR"));
    }

    @Test
    public void languageButtonsAreSortedByLabelAndSelectedById() throws Exception {
        // XX gets no button, so three buttons come back for four offered codes.
        Start start = offer(Locale.US, "IT", "XX", "FR", "DE");
        List<String> labels = new ArrayList<>();
        TreeSet<Integer> ids = new TreeSet<>();
        int french = 0;
        for (Object button : SmsLocaleManager.getLanguageButtons()) {
            labels.add(((Button) button).getText().toString());
            ids.add(((Button) button).getId());
            if ("FR".equals(((Button) button).getTag())) {
                french = ((Button) button).getId();
            }
        }
        // Buttons are ordered by their label strings, not by the order the profiles were offered.
        assertEquals(List.of(start.getString(R.string.DE), start.getString(R.string.FR), start.getString(R.string.IT)), labels);
        // Ids are handed out from 912873 upward, one per button. An id one past the last (912876)
        // or an unrelated id selects nothing and returns false.
        assertEquals(new TreeSet<>(List.of(912873, 912874, 912875)), ids);
        assertFalse(SmsLocaleManager.selectLanguageById(912876));
        assertFalse(SmsLocaleManager.selectLanguageById(5445));
        // A matching id stores the language and also sets the JVM default locale.
        assertTrue(SmsLocaleManager.selectLanguageById(french));
        assertEquals("fr", SmsWrapperUtils.getStringPreference("PREFERENCES_SELECTED_LANGUAGE"));
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    // ---- SmsWrapperUtils ----

    @Test
    public void scramblingRoundTrips() {
        // Round trips cover zero, small and four-digit values and -1, so the scrambling must keep
        // the sign; a scrambled 3 must also differ from 3.
        for (int value : new int[] {0, 3, 1111, 9999, -1}) {
            assertEquals(value, SmsWrapperUtils.unscrambleInt(SmsWrapperUtils.scrambleInt(value)));
        }
        assertTrue(SmsWrapperUtils.scrambleInt(3) != 3);
        for (long value : new long[] {10000L, 30000L, 500000L}) {
            assertEquals(value, SmsWrapperUtils.unscrambleLong(SmsWrapperUtils.scrambleLong(value)));
        }
        assertTrue(SmsWrapperUtils.scrambleLong(30000L) != 30000L);
    }

    @Test
    public void encodeBinaryOperationPadsEachFieldToItsSize() {
        // Each case is op code, value, field width in bits, and the radix the value is read in.
        // For example, 000101 with value 2 and width 6 gives 000101 followed by 000010, 12 bits in
        // all.
        String[][] cases = {{"000000", "AVEN", "21", "36"}, {"000001", "1234", "14", "10"}, {"000010", "4021", "15", "10"},
            {"000011", "104", "14", "10"}, {"000100", "EN", "11", "36"}, {"000101", "2", "6", "10"}, {"000111", "AB12CD", "57", "36"}};
        for (String[] c : cases) {
            String bits = SmsWrapperUtils.encodeBinaryOperation(c[0], c[1]);
            assertEquals(c[0], 6 + Integer.parseInt(c[2]), bits.length());
            assertTrue(bits.startsWith(c[0]));
            assertEquals(Long.parseLong(c[1], Integer.parseInt(c[3])), Long.parseLong(bits.substring(6), 2));
        }
        // A value that does not parse ("x") or an op code absent from the cases above (111111)
        // gives back the op code alone.
        assertEquals("000001", SmsWrapperUtils.encodeBinaryOperation("000001", "x"));
        assertEquals("111111", SmsWrapperUtils.encodeBinaryOperation("111111", "1"));
    }

    @Test
    public void serverUnlockCodeAndUnlockedFlagChecks() {
        SmsWrapperUtils.putPreference("PREFERENCES_SEVER_NUMBER", "55504");
        // A leading + on the sender is ignored, and any other number fails.
        assertTrue(SmsWrapperUtils.validateServer("+55504"));
        assertTrue(SmsWrapperUtils.validateServer("55504"));
        assertFalse(SmsWrapperUtils.validateServer("+55505"));
        // The unique number is stored scrambled. The expected code is that number XORed with the
        // constant, and it is found even inside other text.
        SmsWrapperUtils.putPreference("PREFERENCES_UNIQUE_NUMBER", SmsWrapperUtils.scrambleInt(1234));
        String code = String.valueOf(0xD0A4 ^ 1234);
        assertTrue(SmsWrapperUtils.validateUnlockCode("Your code: " + code + ". Thanks"));
        assertFalse(SmsWrapperUtils.validateUnlockCode("Your code: " + (0xD0A4 ^ 1235)));
        assertFalse(SmsWrapperUtils.validateUnlockCode(null));
        // An unset flag reads as locked; after that, the stored boolean decides.
        assertFalse(SmsWrapperUtils.checkUnlocked("PREFERENCES_GAME_UNLOCKED"));
        SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", true);
        assertTrue(SmsWrapperUtils.checkUnlocked("PREFERENCES_GAME_UNLOCKED"));
        SmsWrapperUtils.putPreference("PREFERENCES_GAME_UNLOCKED", false);
        assertFalse(SmsWrapperUtils.checkUnlocked("PREFERENCES_GAME_UNLOCKED"));
    }

    @Test
    public void countriesAreEqualByCodeOnly() {
        CountryEntry france = new CountryEntry();
        france.countryName = "France";
        france.countryCode = "FR";
        CountryEntry other = new CountryEntry();
        other.countryName = "Frankreich";
        other.countryCode = "fr";
        // Equality compares only the country code, ignoring case ("FR" against "fr") and ignoring
        // the name.
        assertTrue(france.equals(other));
        other.countryCode = "DE";
        assertFalse(france.equals(other));
        CountryEntry international = new CountryEntry();
        assertFalse(international.equals(international));
        // null and objects that are not CountryEntry are never equal.
        assertFalse(france.equals(null));
        assertFalse(france.equals("FR"));
    }
}
