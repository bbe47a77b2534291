/*
 * Package-wide static state: an initialized flag plus a pending message, title and flag.
 */
package com.solsatra.android.GloftAVEN;

public final class SmsWrapperState
{
	static boolean initialized						= false;

	static String pendingMessage					= null;

	static String pendingTitle						= null;

	static boolean pendingFlag						= false;

}
