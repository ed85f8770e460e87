/*
 * Splits the parameter text of a connection URL into name/value pairs and checks integer values.
 * intParam tests one such pair against a wanted name and stores its checked number.
 */
package com.ibm.oti.connection;

import com.ibm.oti.util.Msg;

/**
 * The parameters of a connection URL, the part after its first ';':
 * "so_linger=5;tcp_nodelay=true" gives {{"so_linger", "5"}, {"tcp_nodelay", "true"}}.
 */
public class ConnectionUtil {

	public static final String[][] NO_PARAMETERS = new String[0][];

	/**
	 * Splits "name=value;name=value"; a parameter without '=' has a null value.
	 */
	public static String[][] getParameters(String spec) {
		// There is one more parameter than ';' characters, so an empty spec still gives one pair
		// {"", null}, and "a;" gives {"a", null} and {"", null}.
		int count = 1;
		for (int i = spec.indexOf(';'); i != -1; i = spec.indexOf(';', i + 1)) {
			count++;
		}
		String[][] params = new String[count][];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = spec.indexOf(';', start);
			if (end == -1) {
				end = spec.length();
			}
			String param = spec.substring(start, end);
			int equals = param.indexOf('=');
			if (equals == -1) {
				params[i] = new String[] {param, null};
			} else {
				params[i] = new String[] {param.substring(0, equals), param.substring(equals + 1)};
			}
			start = end + 1;
		}
		return params;
	}

	/**
	 * Answers whether param is the parameter called name; if it is, its value goes into
	 * result[0]. The value must be a number that is 0 or more when kind is 1, and more than 0
	 * when kind is 2 (a size); otherwise IllegalArgumentException is thrown.
	 */
	public static boolean intParam(String name, String[] param, int kind, int[] result) {
		if (!param[0].equals(name)) {
			return false;
		}
		int value = -1;
		try {
			// A null or non-numeric value leaves -1 in place, and the range check below rejects it
			// just as it rejects a negative number.
			value = Integer.parseInt(param[1]);
		} catch (NumberFormatException e) {
		}
		if (value < 0 || (kind == 2 && value == 0)) {
			throw new IllegalArgumentException(Msg.getString("K00b5", param[1])); //$NON-NLS-1$
		}
		result[0] = value;
		return true;
	}
}
