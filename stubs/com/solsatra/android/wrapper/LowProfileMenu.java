/*
 * Stand-in for the wrapper library's low-profile menu (outside code): dims the system bars of the
 * activity while it is in front.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.View;

public final class LowProfileMenu {
    private static boolean enabled = false;

    public static void enable(Activity activity) {
        enabled = true;
    }

    public static void onResume(Activity activity) {
        if (enabled) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public static void onPause(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
