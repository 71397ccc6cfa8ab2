/*
 * Removes font markup from text.
 */
package com.oblalio.mmv.comm.util;

public class HtmlUtils {
	/** The text without its font tags; null stays null. */
	public static String stripFontTags(String text) {
		// Case-insensitive, opening and closing tags alike, keeping the text between them.
		return text == null ? null : text.replaceAll("(?i)</?font[^>]*>", "");
	}
}
