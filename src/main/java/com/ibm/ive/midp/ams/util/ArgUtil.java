/*
 * Wraps a command-line argument in double quotes when it contains a space or the line separator.
 */
package com.ibm.ive.midp.ams.util;

public class ArgUtil {
	
	protected static final String LINE_SEPARATOR= System.getProperty("line.separator");

	/**
	 * Quote an argument if it contains spaces or line separators
	 */
	public static String quoteIfNeeded(String str) {
		if (str.indexOf(' ') == -1 && str.indexOf(LINE_SEPARATOR) == -1)
			return str;
			
		// Inside the quotes, backslashes become forward slashes and double quotes get a backslash,
		// so a\b "c becomes "a/b \"c".
		StringBuffer sb= new StringBuffer("\"");
		
		char[] chars= str.toCharArray();
		for (int i= 0; i < chars.length; i++) {
			if (chars[i] == '\\') {
				sb.append('/');
			} else {
				if (chars[i] == '"')
					sb.append('\\');
				sb.append(chars[i]);
			}
		}
		sb.append("\"");
		return sb.toString();
	}	
}
