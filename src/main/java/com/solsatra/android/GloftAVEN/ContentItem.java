/*
 * Holds seven text fields describing one content item, all null until set.
 */
package com.solsatra.android.GloftAVEN;

public class ContentItem {
	String code = null;
	String legalText = null;
	String buyText = null;
	String clubBuyText = null;
	String clubLegalText = null;
	String clubMoreLegalText = null;
	String checksum = null;
}
