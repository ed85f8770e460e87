package com.ibm.ive.midp;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Looks up display strings in the ExternalMessages bundle for the current locale, loaded once when
 * the class initializes. A missing bundle or key never throws; the key itself is returned instead.
 */
public class MidpMsg {

	private static Hashtable messages = null;

	static {
		try {
			// loadMessages returns null when no properties file is found, so messages can be null
			// even without an IOException.
			messages = MsgHelp.loadMessages("com/ibm/ive/midp/ExternalMessages");
		} catch (IOException exc) {
			// If loading the resource bundle fails, messages=null. All messages will be untranslated.
		}
	}
	/**
	@param key to look up a message
	@return the translated message for key. If the key does not exist in the resource message bundle, key is returned.
	*/
	public static String getString(String key) {
		if (messages == null)
			return key;
		String ret= (String) messages.get(key);
		if (ret != null)
			return ret;
		return key;
	}
	/**
	@param  key to look up a message containing one place holder '{0}'.
	@param  arg Object replacing the place holder. string values are replaced by arg.toString()
	@return The translated message for key with place holder '{0}' substituted.
	 * @see #getString(String, Object[])*/
	public static String getString(String key, Object arg) {
		// A null arg is rendered as "<null>" by MsgHelp.format rather than throwing.
		return getString(key, new Object[] { arg });
	}
	/**
	@param  key to look up a message containing one place holder '{0}'.
	@param  arg Object replacing the place holder. int values are replaced by Integer.toString(arg)
	@return The translated message for key with place holder '{0}' substituted.
	 * @see #getString(String, Object[])*/
	public static String getString(String key, int arg) {
	   return getString(key, new Object[] { Integer.toString(arg) });
	}
	/**
	@param  key to look up a message containing one place holder '{0}'.
	@param  arg Object replacing the place holder. char values are replaced by String.valueOf(arg)
	@return The translated message for key with place holder '{0}' substituted.
	 * @see #getString(String, Object[])*/
	public static String getString(String key, char arg) {
	   return getString(key, new Object[] { String.valueOf(arg) });
	}
	/**
	@param  key to look up a message containing two place holders '{0}' and '{1}'.
	@param  arg0 Object replacing the place holder '{0}'. string values are replaced by arg0.toString()
	@param  arg1 Object replacing the place holder '{1}'. string values are replaced by arg1.toString()
	@return The translated message for key with place holders substituted.
	 * @see #getString(String, Object[])
	 **/
	public static String getString(String key, Object arg0, Object arg1) {
		return getString(key, new Object[] { arg0, arg1 });
	}
	/**
	@param  key to look up a message containing place holders of the form '{index}'.
	@param  arguments An array of objects used to substitute the place holders. string values are replaced by arguments[index].toString()
	@return The translated message for key with place holders [index] substituted by arguments[index].
	 * @see java.text.MessageFormat#format
	 **/
	public static String getString(String key, Object arguments[]) {
		// Starting from the key means an untranslated key still goes through format, so
		// placeholders written in the key are substituted too.
		String ret= key;
		if (messages != null) {		
			ret= (String) messages.get(key);
			if (ret == null)
				ret= key;
		}
		// arguments must be non-null, because format reads its length.
		return com.ibm.ive.midp.MsgHelp.format(ret,arguments);
	}
}
