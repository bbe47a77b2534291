/*
 * Host stand-ins for the phone around the app: what Robolectric does not provide, for the start
 * command (AppRunner) and for tests. The app never uses this class. Robolectric resets the device,
 * SIM, storage, radio (airplane mode) and providers for every test; nothing here is kept in statics.
 * - device model and manufacturer (Build), SIM country and operator (TelephonyManager), locale,
 *   free storage (StatFs reports nothing free until it is set);
 * - the radio: Robolectric's SmsManager records sendTextMessage and never answers; answerRadio
 *   fires the recorded sent PendingIntent (RESULT_OK, or RESULT_ERROR_RADIO_OFF in airplane mode).
 *   The billing server behind the radio answers unpaid: no reply SMS ever comes by itself;
 * - an SMS inbox at content://sms/inbox, in the column order the app reads (2 sender, 11 body);
 * - an incoming SMS broadcast (android.provider.Telephony.SMS_RECEIVED with a GSM deliver PDU);
 * - a System.exit that does not end the JVM;
 * - Host.Runner, the Robolectric runner that also loads the J2ME layer's stand-ins
 *   (stubs/javax/microedition) in Robolectric's sandbox; Robolectric never loads javax.* there itself.
 */
package com.solsatra.android.GloftAVEN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

public final class Host {
    public static final Uri INBOX = Uri.parse("content://sms/inbox");

    private Host() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device the app sees in Build.MANUFACTURER and Build.MODEL. */
    public static void setDevice(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
    }

    /** A SIM of that country (ISO code, e.g. "fr") and operator (MCC+MNC, e.g. "20801"), on its home network. */
    public static void setSim(String countryIso, String mccMnc) {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimCountryIso(countryIso);
        tm.setSimOperator(mccMnc);
        tm.setNetworkCountryIso(countryIso);
        tm.setNetworkOperator(mccMnc);
        RuntimeEnvironment.setQualifiers("+mcc" + mccMnc.substring(0, 3));
    }

    /** No SIM in the phone: the telephony answers are empty. */
    public static void setNoSim() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        tm.setSimCountryIso("");
        tm.setSimOperator("");
        tm.setNetworkCountryIso("");
        tm.setNetworkOperator("");
    }

    /** The device's language (and country): the resources' configuration and Locale.getDefault(). */
    public static void setLocale(Locale locale) {
        RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
        Locale.setDefault(locale);
    }

    /** Free bytes that StatFs reports under this path (and any path below it that has no entry of its own). */
    public static void setFreeStorage(String path, long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(path, blocks, blocks, blocks);
    }

    /** Radio on or off; off is the phone's airplane mode. */
    public static void setRadioOn(boolean on) {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 0 : 1);
    }

    public static boolean isRadioOn() {
        return Settings.Global.getInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    }

    /**
     * The radio's answer to the app's last sendTextMessage: waits up to waitMs of real time for the
     * app (which sends from a thread of its own) to send, then fires its sent PendingIntent with
     * RESULT_OK, or RESULT_ERROR_RADIO_OFF when the radio is off, and runs the main looper.
     * Returns what was sent (number, text), or null when nothing was sent in that time.
     */
    public static ShadowSmsManager.TextSmsParams answerRadio(long waitMs) throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        for (long waited = 0; sent == null && waited < waitMs; waited += 10) {
            Thread.sleep(10);
            sent = sms.getLastSentTextMessageParams();
        }
        if (sent == null) {
            return null;
        }
        sms.clearLastSentTextMessageParams();
        PendingIntent sentIntent = sent.getSentIntent();
        if (sentIntent != null) {
            try {
                sentIntent.send(app(), isRadioOn() ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_RADIO_OFF, null);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    /** Registers an empty SMS inbox at content://sms/inbox (each test or run that reaches the app's inbox scan). */
    public static void installInbox() {
        if (!(ShadowContentResolver.getProvider(INBOX) instanceof Inbox)) {
            Robolectric.setupContentProvider(Inbox.class, "sms");
        }
    }

    /** Puts a received message into the inbox, as the phone does when an SMS arrives. */
    public static void addInboxSms(String from, String body) {
        installInbox();
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        app().getContentResolver().insert(INBOX, values);
    }

    /**
     * An SMS arriving: broadcasts android.provider.Telephony.SMS_RECEIVED with one GSM deliver PDU
     * (sender: a phone number, digits with an optional leading '+'; body: up to 70 characters) and
     * runs the main looper. Tests only: the billing server never answers by itself.
     */
    public static void deliverSms(String from, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body)});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 3GPP TS 23.040 SMS-DELIVER PDU, body in UCS-2. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.startsWith("+") ? from.substring(1) : from;
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81); // international or unknown numbering
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // data coding: UCS-2
        Calendar now = Calendar.getInstance();
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0};
        for (int n : stamp) {
            pdu.write((n % 10) << 4 | (n / 10)); // swapped semi-octets
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** From now on System.exit throws Host.Exit instead of ending the JVM; undo with releaseExit (in finally). */
    public static void trapExit() {
        System.setSecurityManager(new ExitTrap(System.getSecurityManager()));
    }

    public static void releaseExit() {
        SecurityManager current = System.getSecurityManager();
        if (current instanceof ExitTrap) {
            System.setSecurityManager(((ExitTrap) current).previous);
        }
    }

    /** The status of the first System.exit since trapExit (on any thread), or null when none was called. */
    public static Integer exitStatus() {
        SecurityManager current = System.getSecurityManager();
        return current instanceof ExitTrap ? ((ExitTrap) current).status : null;
    }

    /** What a trapped System.exit throws. */
    public static final class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static final class ExitTrap extends SecurityManager {
        final SecurityManager previous;
        volatile Integer status;

        ExitTrap(SecurityManager previous) {
            this.previous = previous;
        }

        @Override
        public void checkExit(int code) {
            if (status == null) {
                status = code;
            }
            throw new Exit(code);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    /** The SMS inbox: rows in the column order of the platform's sms table as the app reads it (2 address, 11 body). */
    public static final class Inbox extends ContentProvider {
        static final String[] COLUMNS = {"_id", "thread_id", "address", "person", "date", "protocol", "read",
            "status", "type", "reply_path_present", "subject", "body", "service_center", "locked"};
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (ContentValues row : rows) {
                Object[] values = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    values[i] = row.get(COLUMNS[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/sms";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            row.put("thread_id", 1);
            row.put("date", System.currentTimeMillis());
            row.put("read", 0);
            row.put("type", 1); // received
            rows.add(row);
            return Uri.withAppendedPath(INBOX, String.valueOf(rows.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int count = rows.size();
            rows.clear();
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            for (ContentValues row : rows) {
                row.putAll(values);
            }
            return rows.size();
        }
    }

    /**
     * The Robolectric runner that also loads the J2ME layer's stand-ins (javax.microedition.*, in stubs/) in its
     * sandbox. Robolectric never loads a javax.* class there itself, so those stand-ins would see the plain
     * android-all classes (no native graphics, another Activity class) instead of the sandbox's.
     */
    public static final class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String name) {
                    return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
                }
            };
        }
    }
}
