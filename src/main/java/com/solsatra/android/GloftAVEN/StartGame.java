/*
 * Launch activity: before it calls the parent onCreate, it assigns a long run of static settings
 * on a, c, t and WrapperConfig. It then measures the free space in the app's files directory. If
 * none is reported, it shows a low-memory dialog in the device language and starts the parent with
 * a.NR set. Otherwise it starts normally, re-reads the display size and runs the matchesAny
 * checks. The other lifecycle overrides only delegate, except onResume, which also blocks for one
 * second.
 */
package com.solsatra.android.GloftAVEN;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android.wrapper.WrapperContextProvider;

import java.net.URLEncoder;
import java.util.Locale;

import javax.microedition.b.c;
import javax.microedition.b.t;
import javax.microedition.midlet.a;

public class StartGame extends GloftAVEN {
    /**
     * Scans the candidates in order using compareTo == 0, an exact, case-sensitive match, and
     * returns true at the first hit. For example, "800x480" against {"480x800","800x480"} returns
     * true at index 1, and an empty array returns false. A null value throws only if there is at
     * least one candidate.
     */
    private static boolean matchesAny(String value, String[] candidates) {
        boolean found = false;
        new StringBuilder(" DEVICE MODEL: ").append(value);
        int index = 0;
        while (true) {
            if (index >= candidates.length) {
                return found;
            }
            if (value.compareTo(candidates[index]) == 0) {
                found = true;
                return found;
            }
            ++index;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        a.MX = this;
        a.NF = false;
        a.NG = 250L;
        a.NH = 175;
        a.NI = 10;
        a.NJ = false;
        a.NK = false;
        a.NL = false;
        a.NM = false;
        WrapperConfig.orientation = "landscape";
        new StringBuilder("Phone Model: ").append(Build.MODEL);
        new StringBuilder("Phone SDK: ").append(Build.VERSION.SDK_INT);
        WindowManager windowManager = (WindowManager)this.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        new StringBuilder("Phone Width: ").append(width);
        new StringBuilder("Phone Height: ").append(height);
        c.setScale(1.5F, 1.5F);
        WrapperConfig.singleAxisAutoAlign = "".compareTo("Single_axis_auto_align") == 0;
        WrapperConfig.multipleAxisAutoAlign = "".compareTo("Multiple_axis_auto_align") == 0;
        c.s(false);
        c.u(true);
        c.cL(-7);
        c.cM(-8);
        // Starts with both flags false; the matchesAny checks after a normal start are the only
        // places that call it again, with true as the first argument.
        t.a(false, false);
        a.Na = false;
        a.Nw = false;
        a.Nd = false;
        a.Ng = false;
        a.Nv = false;
        a.Ne = false;
        a.Nf = false;
        a.Nn = false;
        WrapperConfig.extraInfo = "";
        WrapperConfig.showFps = false;
        WrapperConfig.debugEnabled = false;
        WrapperConfig.vibrationEnabled = false;
        WrapperConfig.trackingEnabled = false;
        a.Nk = false;
        a.Nl = true;
        a.No = true;
        a.Np = false;
        a.Nq = true;
        WrapperConfig.platformCode = "GAND";
        WrapperConfig.useOperatorCode = false;
        WrapperConfig.useGameCode = false;
        WrapperConfig.ggcGameCode = "%GGC_GAME_CODE%";
        WrapperConfig.productCode = "BFLL";
        WrapperConfig.altProductCode = "BFL4";
        WrapperConfig.demoMode = false;
        WrapperConfig.trialMode = false;
        WrapperConfig.apiVersion = "14.0";
        WrapperConfig.useApiVersion = true;
        a.Nr = false;
        a.Ns = false;
        a.Nh = false;
        WrapperConfig.platformCode = WrapperConfig.platformCode;
        a.Ni = a.a(this, "GAME-IGP-CODE");
        a.VERSION = "101";
        a.Nj = "1.0.1";
        WrapperConfig.startupMode = 0;
        WrapperConfig.smallScreen = false;
        WrapperConfig.hdMode = false;
        WrapperConfig.keyboardSupport = false;
        WrapperConfig.settingsInitialized = true;
        // The space check uses the path of getFilesDir(), so it measures internal storage, not
        // external storage.
        long freeSpace = WrapperContextProvider.getAvailableSpace(this.getFilesDir().getPath(), this);
        new StringBuilder(" Current memory space: ").append(freeSpace);
        // Each language code must sit at the same index as its pair of message and button string
        // ids in messageIds. Adding or reordering a language means editing both arrays together.
        String[] languages = new String[]{"EN", "FR", "DE", "IT", "ES", "JA", "KO", "ZH", "BR", "PT", "RU", "PL", "TR", "AR", "TH", "ID", "VI", "ZT"};
        int[][] messageIds = new int[][]{{R.string.LOW_MEMORY_EN, R.string.LOW_MEMORY_OK_EN}, {R.string.LOW_MEMORY_FR, R.string.LOW_MEMORY_OK_FR}, {R.string.LOW_MEMORY_DE, R.string.LOW_MEMORY_OK_DE}, {R.string.LOW_MEMORY_IT, R.string.LOW_MEMORY_OK_IT}, {R.string.LOW_MEMORY_SP, R.string.LOW_MEMORY_OK_SP}, {R.string.LOW_MEMORY_JP, R.string.LOW_MEMORY_OK_JP}, {R.string.LOW_MEMORY_KR, R.string.LOW_MEMORY_OK_KR}, {R.string.LOW_MEMORY_CN, R.string.LOW_MEMORY_OK_CN}, {R.string.LOW_MEMORY_BR, R.string.LOW_MEMORY_OK_BR}, {R.string.LOW_MEMORY_PT, R.string.LOW_MEMORY_OK_PT}, {R.string.LOW_MEMORY_RU, R.string.LOW_MEMORY_OK_RU}, {R.string.LOW_MEMORY_PL, R.string.LOW_MEMORY_OK_PL}, {R.string.LOW_MEMORY_TR, R.string.LOW_MEMORY_OK_TR}, {R.string.LOW_MEMORY_AR, R.string.LOW_MEMORY_OK_AR}, {R.string.LOW_MEMORY_TH, R.string.LOW_MEMORY_OK_TH}, {R.string.LOW_MEMORY_ID, R.string.LOW_MEMORY_OK_ID}, {R.string.LOW_MEMORY_VI, R.string.LOW_MEMORY_OK_VI}, {R.string.LOW_MEMORY_ZT, R.string.LOW_MEMORY_OK_ZT}};
        boolean enoughSpace;
        // Startup is blocked only when the reported space is below 1, which means zero or
        // negative; any positive amount counts as enough.
        if (freeSpace < 1L) {
            // Not enough storage: show the low-memory message in the device language
            Locale locale = Locale.getDefault();
            String language = "EN";
            try {
                // The locale's language is upper-cased to match the table, so "fr" becomes "FR"
                // and selects index 1. If encoding throws, language stays "EN".
                language = URLEncoder.encode(locale.getLanguage(), "UTF-8").toUpperCase();
            }
            catch (Exception exception) {
            }
            // This is a linear search for the exact code; a code that is not in the table leaves
            // the index at -1.
            int languageIndex = 0;
            while (true) {
                if (languageIndex >= languages.length) {
                    languageIndex = -1;
                    break;
                }
                if (language.equals(languages[languageIndex])) {
                    break;
                }
                ++languageIndex;
            }
            // Unknown languages fall back to index 0, which holds the English pair.
            if (languageIndex == -1) {
                languageIndex = 0;
            }
            // Any failure while building or showing the dialog is swallowed, so onCreate still
            // reaches super.onCreate below.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String buttonText = this.getString(messageIds[languageIndex][1]);
                builder.setPositiveButton(buttonText, new GameExitClickListener(this));
                String message = this.getString(messageIds[languageIndex][0]);
                builder.setMessage(message);
                AlertDialog alertDialog = builder.create();
                // Cancelling and outside touches are disabled, so the button and the key listener
                // are the only ways to act on the dialog.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnKeyListener(new GameExitKeyListener(this));
                alertDialog.show();
            }
            catch (Exception exception) {
            }
            enoughSpace = false;
        } else {
            enoughSpace = true;
        }
        if (!enoughSpace) {
            a.NR = true;
            super.onCreate(bundle);
        } else {
            super.onCreate(bundle);
            new StringBuilder(" Phone model ").append(Build.MODEL);
            new StringBuilder(" Phone sdk ").append(Build.VERSION.SDK_INT);
            windowManager = (WindowManager)this.getSystemService("window");
            display = windowManager.getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
            new StringBuilder(" Width = ").append(width).append(" Height = ").append(height);
            // The resolution is tested as both width x height and height x width, so a listed size
            // matches in either orientation. Any of the four hits calls t.a(true, false).
            if (StartGame.matchesAny(width + "x" + height, "".split(","))) {
                t.a(true, false);
            }
            if (StartGame.matchesAny(height + "x" + width, "".split(","))) {
                t.a(true, false);
            }
            if (StartGame.matchesAny(Build.MODEL, "".split(","))) {
                t.a(true, false);
            }
            if (StartGame.matchesAny("" + Build.VERSION.SDK_INT, "".split(","))) {
                t.a(true, false);
            }
            a.Nx = false;
            WrapperConfig.restarting = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume blocks the calling thread for 1000 ms after super.onResume; if the sleep is
        // interrupted, the method returns at once.
        try {
            Thread.sleep(1000L);
        }
        catch (Exception exception) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
