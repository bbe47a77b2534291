/*
 * Stand-in for the wrapper library's shared state (outside code): the number of live wrapper
 * activities, kept by javax.microedition.midlet.BaseActivity.
 */
package com.solsatra.android.wrapper;

public final class WrapperState {
    public static int instanceCount = 0;
}
