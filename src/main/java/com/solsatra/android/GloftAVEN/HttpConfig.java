/*
 * Holds a user-agent string, empty by default, and a separate cache field that starts null.
 */
package com.solsatra.android.GloftAVEN;

public final class HttpConfig {
   public static String USER_AGENT = "";
   public static String cachedUserAgent;
}
