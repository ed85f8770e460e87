/*
 * Loads the message table in the static initializer, before any getString call, and resolves keys
 * against it. When the resource is absent or unreadable, the table stays null and every lookup
 * returns its own key. The int overload formats the looked-up text through MsgHelp.
 */
package com.ibm.weme.location;

import com.ibm.ive.midp.MsgHelp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of the location API's exceptions and reasons, read once from LAPIMessages.properties
 * beside this class. A key that is missing is returned as it is.
 */
public class LAPIMessage {

	static Hashtable gMessages;

	static {
		InputStream stream = LAPIMessage.class.getResourceAsStream("LAPIMessages.properties"); //$NON-NLS-1$
		if (stream != null) {
			try {
				gMessages = LAPIUtils.load(stream);
			} catch (IOException e) {
				gMessages = null;
			}
		}
	}

	public static String getString(String key) {
		String message = gMessages == null ? null : (String) gMessages.get(key);
		return message == null ? key : message;
	}

	/**
	 * The message with its placeholder {0} replaced by value.
	 */
	public static String getString(String key, int value) {
		return MsgHelp.format(getString(key), new Object[] { Integer.toString(value) });
	}
}
