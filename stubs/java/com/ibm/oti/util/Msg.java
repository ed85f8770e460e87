/*
 * Stand-in for the device VM's class-library messages (com.ibm.oti.util.Msg): the K-code texts
 * come from ExternalMessages.properties beside this class; a missing key is returned as it is.
 */
package com.ibm.oti.util;

import java.io.IOException;
import java.util.Hashtable;

import com.ibm.ive.midp.MsgHelp;

public class Msg {

	private static Hashtable gMessages;

	static {
		try {
			gMessages = MsgHelp.loadMessages("com/ibm/oti/util/ExternalMessages"); //$NON-NLS-1$
		} catch (IOException e) {
		}
	}

	public static String getString(String key) {
		String message = gMessages == null ? null : (String) gMessages.get(key);
		return message == null ? key : message;
	}

	public static String getString(String key, Object arg) {
		return getString(key, new Object[] { arg });
	}

	public static String getString(String key, int arg) {
		return getString(key, new Object[] { Integer.toString(arg) });
	}

	public static String getString(String key, Object arg1, Object arg2) {
		return getString(key, new Object[] { arg1, arg2 });
	}

	public static String getString(String key, Object[] args) {
		return MsgHelp.format(getString(key), args);
	}
}
