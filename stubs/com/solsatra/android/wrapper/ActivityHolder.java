/*
 * Stand-in for the wrapper library's holder of the current wrapper activity (outside code). The
 * base activity sets it; the purchase texts read their strings through it.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;

public final class ActivityHolder {
    private static Activity activity = null;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }
}
