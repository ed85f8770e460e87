/*
 * Looks up the texts of the sms connection's exceptions by key, putting one argument into the {0}
 * placeholder through MsgHelp.format; an int argument is first turned into its decimal text.
 */
package com.ibm.oti.connection.sms;

import com.ibm.ive.midp.MsgHelp;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The texts of the sms connection's exceptions, read once from WMAMessages.properties beside this
 * class. A missing key is returned as it is.
 */
public class WMAMsg {

	private static Hashtable gMessages;

	static {
		try {
			gMessages = MsgHelp.loadMessages("com/ibm/oti/connection/sms/WMAMessages"); //$NON-NLS-1$
		} catch (IOException e) {
		}
	}

	public static String getString(String key) {
		// When loading failed, gMessages is null and every key is returned unchanged.
		String message = gMessages == null ? null : (String) gMessages.get(key);
		return message == null ? key : message;
	}

	/**
	 * The message with its placeholder {0} replaced by arg.
	 */
	public static String getString(String key, String arg) {
		return MsgHelp.format(getString(key), new Object[] { arg });
	}

	public static String getString(String key, int arg) {
		return getString(key, Integer.toString(arg));
	}
}
