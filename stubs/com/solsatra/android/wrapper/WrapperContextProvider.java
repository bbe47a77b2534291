/*
 * Stand-in for the wrapper library's context provider (outside code): the context that the
 * J2ME layer and the wrapper work in, and the free storage under a path.
 */
package com.solsatra.android.wrapper;

import android.content.Context;
import android.os.StatFs;

public final class WrapperContextProvider {
    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static long getAvailableSpace(String path, Context value) {
        return new StatFs(path).getAvailableBytes();
    }
}
