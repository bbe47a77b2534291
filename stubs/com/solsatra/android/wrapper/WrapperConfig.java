/*
 * Stand-in for the wrapper library's settings (outside code that the project does not ship): the
 * static fields that StartGame assigns before the MIDlet starts.
 */
package com.solsatra.android.wrapper;

public final class WrapperConfig {
    public static String orientation;
    public static boolean singleAxisAutoAlign;
    public static boolean multipleAxisAutoAlign;
    public static String extraInfo;
    public static boolean showFps;
    public static boolean debugEnabled;
    public static boolean vibrationEnabled;
    public static boolean trackingEnabled;
    public static String platformCode;
    public static boolean useOperatorCode;
    public static boolean useGameCode;
    public static String ggcGameCode;
    public static String productCode;
    public static String altProductCode;
    public static boolean demoMode;
    public static boolean trialMode;
    public static String apiVersion;
    public static boolean useApiVersion;
    public static int startupMode;
    public static boolean smallScreen;
    public static boolean hdMode;
    public static boolean keyboardSupport;
    public static boolean settingsInitialized;
    public static boolean restarting;
}
