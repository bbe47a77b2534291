/*
 * Stand-in for the J2ME-on-Android layer's MIDlet base (outside code that the project does not
 * ship): the game activity is the MIDlet. It keeps the running MIDlet in MW and the settings that
 * StartGame assigns, reads MIDlet properties from the application's meta-data, starts or resumes
 * the MIDlet (ay) in onResume and pauses it (az) in onPause, except when NR is set (StartGame sets
 * it when storage is short, and the MIDlet is then not started).
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solsatra.android.wrapper.WrapperContextProvider;

public abstract class a extends Activity {
    public static a MW = null;
    public static a MX = null;
    public static boolean NF, NJ, NK, NL, NM, Na, Nw, Nd, Ng, Nv, Ne, Nf, Nn, Nk, Nl, No, Np, Nq, Nr, Ns, Nh, NR, Nx;
    public static long NG;
    public static int NH, NI;
    public static String Ni, VERSION, Nj;

    /** A MIDlet property (e.g. "GAME-IGP-CODE"): the application's meta-data of that name, or null. */
    public static String a(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        }
        catch (PackageManager.NameNotFoundException exception) {
            return null;
        }
    }

    /** Starts the MIDlet, or resumes it once started. */
    public abstract void ay();

    /** Pauses the MIDlet. */
    public abstract void az();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MW = this;
        WrapperContextProvider.setContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NR) {
            this.ay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!NR) {
            this.az();
        }
    }
}
