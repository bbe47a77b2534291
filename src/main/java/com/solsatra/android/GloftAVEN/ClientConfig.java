/*
 * Holds static client settings: a list of resolution strings and a pipe-separated user-agent
 * descriptor.
 */
package com.solsatra.android.GloftAVEN;

public final class ClientConfig {
	public static String[] supportedResolutions = { "1146", "1146", "1146" };
	public static String USER_AGENT = "resolution|320240 chipset|MT6253 touch|1";
}
