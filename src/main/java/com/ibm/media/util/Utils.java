/*
 * Supplies two string helpers: a lookup from RTSP status code to reason phrase, and a search for
 * the first occurrence of any of several delimiter characters.
 */
package com.ibm.media.util;

/**
 * String helpers of the RTSP and SDP parsers.
 */
public class Utils {
	/**
	 * CODES and PHRASES are parallel: the phrase of CODES[i] is PHRASES[i], so 404 at index 9
	 * gives "Not Found". Adding a code means adding its phrase at the same index.
	 */
	private static final int CODES[] = { 100, 200, 201, 250, 301, 302, 400, 401, 403, 404, 405,
			454, 455, 457, 459, 460, 461, 500, 501, 503, 505, 551 };
	private static final String PHRASES[] = { "Continue", "OK", "Created", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Low on Storage Space", "Moved Permanently", "Moved Temporarily", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Bad Request", "Unauthorized", "Forbidden", "Not Found", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Method Not Allowed", "Session Not Found", //$NON-NLS-1$ //$NON-NLS-2$
			"Method Not Valid in This State", "Invalid Range", //$NON-NLS-1$ //$NON-NLS-2$
			"Aggregate operation not allowed", "Only aggregate operation allowed", //$NON-NLS-1$ //$NON-NLS-2$
			"Unsupported transport", "Internal Server Error", "Not Implemented", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Service Unavailable", "RTSP Version not supported", "Option not supported" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Returns the RTSP reason phrase of a status code, or null for a code it does not know.
	 */
	public static String getReasonPhrase(int status) {
		for (int i = 0; i < CODES.length; ++i) {
			if (CODES[i] == status)
				return PHRASES[i];
		}
		return null;
	}

	/**
	 * Returns the index of the first character of s, at or after from, that is one of chars; -1
	 * when there is none.
	 */
	public static int indexOf(String s, String chars, int from) {
		// Scans from from to the end: indexOf("a=b;c", ";=", 0) returns 1, the '=' found before
		// the ';'. A from at or past the end returns -1.
		for (int i = from; i < s.length(); ++i) {
			if (-1 != chars.indexOf(s.charAt(i)))
				return i;
		}
		return -1;
	}
}
