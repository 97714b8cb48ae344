package com.ixvatia.tools;

import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A length in ms as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String toTime(long ms) {
		long s = ms / 1000;
		if (s >= 3600) {
			// For example, 3725000 ms gives "1:02:05" and 65000 gives "01:05". Leftover
			// milliseconds are dropped.
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
