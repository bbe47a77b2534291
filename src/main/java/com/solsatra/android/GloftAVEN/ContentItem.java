/*
 * Holds seven text fields describing one content item, all null until set.
 */
package com.solsatra.android.GloftAVEN;

public class ContentItem {
	String title = null;
	String description = null;
	String iconUrl = null;
	String imageUrl = null;
	String category = null;
	String sourceUrl = null;
	String checksum = null;
}
