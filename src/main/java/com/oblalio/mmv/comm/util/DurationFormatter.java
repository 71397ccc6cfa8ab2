/*
 * Formats a number of seconds fixed at construction.
 */
package com.oblalio.mmv.comm.util;

import java.util.Locale;

/**
 * A length in seconds as mm:ss, or h:mm:ss from an hour on: a call's length, and the time left on a call.
 */
public class DurationFormatter {
	private final long seconds;

	public DurationFormatter(long seconds) {
		this.seconds = seconds;
	}

	public String format() {
		// e.g. 3725 s: h 1, m 2, s 5, giving 1:02:05; 125 s gives 02:05.
		long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
