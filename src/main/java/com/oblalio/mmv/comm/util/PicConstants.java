/*
 * A shared extra key, so the sender and the reader of the picked paths use the same string.
 */
package com.oblalio.mmv.comm.util;

public class PicConstants {
	/** Result extra holding the paths of the pictures picked. */
	public static final String KEY_SELECTED_PIC_SPOT = "selectPicPaths";
}
