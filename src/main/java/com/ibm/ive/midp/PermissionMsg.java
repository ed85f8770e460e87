/*
 * Resolves permission message keys to text loaded once, when the class initializes, from a
 * locale-specific properties resource, and returns the key unchanged when no table or no entry
 * exists. The static block calls loadMessages, which tries resource names from most to least
 * specific and passes the first stream it finds to load, a hand-written properties parser that
 * fills the Hashtable. The getString overloads wrap their arguments in an Object array and send
 * the looked-up pattern to format, which fills in numbered placeholders.
 */
package com.ibm.ive.midp;

import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class PermissionMsg {
	/**
	 * Stays null when no resource was found or reading failed, and then every lookup returns its
	 * key.
	 */
	static private Hashtable messages = null;
	
	static {
		try {
			messages = loadMessages("com/ibm/ive/midp/PermissionMessages"); //$NON-NLS-1$
		} catch (IOException e) {
			messages = null;
		}
	}
	public static String getString(String key) {
		if (messages == null) {
			return key;
		} else {
			String value = (String) messages.get(key);
			return value == null ? key : value;
		}
	}

	public static String getString(String key, Object arg) {
		return getString(key, new Object[] { arg });
	}

	public static String getString(String key, int value) {
		return getString(key, new Object[] { Integer.toString(value) });
	}
	
	public static String getString(String key, char value) {
		return getString(key, new Object[] { String.valueOf(value) });
	}

	public static String getString(String key, Object arg1, Object arg2) {
		return getString(key, new Object[] { arg1, arg2 });
	}

	public static String getString(String key, Object[] args) {
		String pattern = key;
		if (messages != null) {
			pattern = (String) messages.get(key);
			if (pattern == null) {
				pattern = key;
			}
		}
		return format(pattern, args);
	}
	
	/**
	 * The first lookup yields a second key, and that key's text is formatted; an unmapped first
	 * key is returned unformatted.
	 */
	public static String getIndirectString(String key, Object[] args) {
		if (messages == null) {
			return key;
		} else {
			String msgKey = (String) messages.get(key);
			if (msgKey == null) {
				return key;
			}
			return getString(msgKey, args);
		}
	}

	/**
	 * Only single-digit placeholders are replaced: with args {"a","b"}, "x{1}" gives "xb", while
	 * "{12}" fails the '}' test and its brace is copied literally. An index past the end of args
	 * yields "<missing argument>".
	 */
	private static String format(String pattern, Object[] args) {
		StringBuffer	result = new StringBuffer();
		int pos = 0;
		int next;
		String[] argsAsStrings = new String[args.length];

		for (int i = 0; i < args.length; ++i) {
			if (args[i] == null)
				argsAsStrings[i] = "<null>"; //$NON-NLS-1$
			else
				argsAsStrings[i] = args[i].toString();
		}

		/*
		 * Note that there is no attempt to recognize arguments embeded in the arguments.
		 */
		next= pattern.indexOf('{', 0);
		while(next >= 0) {
			if (next == 0 || pattern.charAt(next - 1) != '\\') {
				// A brace in the last two characters cannot start a full placeholder, so the rest
				// is copied and pos reaches the end, which stops the loop.
				if (next > pattern.length() - 3) {
					result.append(pattern.substring(pos, pattern.length()));
					pos = pattern.length();
				} else {
					// Character.digit returns -1 for a non-digit, so the argIndex >= 0 test
					// rejects it.
					byte argIndex = (byte) Character.digit(pattern.charAt(next + 1), 10);
					if (argIndex >= 0 && pattern.charAt(next + 2) == '}') {
						result.append(pattern.substring(pos, next));
						if (argIndex >= argsAsStrings.length)
							result.append("<missing argument>"); //$NON-NLS-1$
						else
							result.append(argsAsStrings[argIndex]);
						pos = next + 3;
					} else {
						// Copies through the brace so the next search starts after it.
						result.append(pattern.substring(pos, next + 1));
						pos = next + 1;
					}
				}
			} else {
				/*
				 * Escaped brace: drop the backslash and keep the {
				 */
				if (next != 1)
					result.append(pattern.substring(pos, next - 1));
				// Example: "a\{0}" emits "a", then "{", and the remaining "0}" is copied as plain
				// text.
				result.append('{');
				pos = next + 1;
			}
			next = pattern.indexOf('{', pos);
		}

		// Appends any text after the last brace.
		if (pos < pattern.length())
			result.append(pattern.substring(pos, pattern.length()));
		return result.toString();
	}

	/**
	 * With language "de", region "DE" and no variant, this tries the _de_DE, _de and base
	 * resources in turn. Language and region default to "en" and "US" when unset; the variant form
	 * is tried only when a variant is set.
	 */
	private static Hashtable loadMessages(String bundleName) throws IOException {
		String language = System.getProperty("user.language"); //$NON-NLS-1$
		if (language == null) {
			language = "en"; //$NON-NLS-1$
		}
		String region = System.getProperty("user.region"); //$NON-NLS-1$
		if (region == null) {
			region = "US"; //$NON-NLS-1$
		}
		String variant = System.getProperty("user.variant"); //$NON-NLS-1$

		/*
		 * Search according to language, region and variant (e.g. de_DE_EURO)
		 */
		if (variant != null) {
			InputStream is = VM.getResourceAsStream(
					bundleName + "_" + language + "_" + region + "_" + variant + ".properties", false);		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (is != null)
				return load(is);
		}

		/*
		 * Search according to language and region (e.g. en_US)
		 */		
		InputStream is = VM.getResourceAsStream(
				bundleName + "_" + language + "_" + region + ".properties", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (is != null)
			return load(is);

		/*
		 * Search according to language only (e.g. en)
		 */		
		is = VM.getResourceAsStream(bundleName + "_" + language + ".properties", false); //$NON-NLS-1$ //$NON-NLS-2$
		if (is != null)
			return load(is);

		/*
		 * To get the default language
		 */		
		is = VM.getResourceAsStream(bundleName + ".properties", false); //$NON-NLS-1$
		if (is == null)
			return null;
		return load(is);
	}

	/**
	 * Reads the whole stream into one char array, then scans it with a state machine. Key and
	 * value characters collect in nextChar without the separator, and mark records where the key
	 * ends, so a line is split at mark. Lines with no separator are dropped.
	 */
	private static Hashtable load(InputStream in) throws IOException {
		final char cr = '\r';
		final char nl = '\n';
		final char pound = '#';
		final char bang = '!';
		final char colon = ':';
		final char equals = '=';
		final char escape = '\\';
		final int none = 0, slash = 1, hex = 2, garbage = 3, space = 4,
			nlst = 5;
		int value = 0, crs, digits = 0, count = 0, mark = -1;
		char[] nextChar = new char[40];
		int state = none;
		boolean firstChar = true;
		Hashtable result = new Hashtable();
		InputStreamReader isr = new InputStreamReader(in);
		char[] buf = new char[5000];
		int len;
		StringBuffer properties = new StringBuffer(5000);

		len = 1;			// to get into the loop the first time
		while (len > 0) {
			len = isr.read(buf);
			if (len > 0)
				properties.append(new String(buf, 0, len));
		}

		char[] props = properties.toString().toCharArray(); 
		int propsLength = props.length;
		crs = 0;

		while (crs < propsLength) {
			char c = props[crs++];
			// Doubles the buffer before each store so nextChar[count++] cannot overrun.
			if (count == nextChar.length) {
				System.arraycopy(nextChar, 0, nextChar = new char[count * 2],
					0, count);
			}
			if (state == hex) {
				int digit = Character.digit((char) c, 16);
				if (digit >= 0) {
					value = (value << 4) + digit;
					if (++digits < 4)
						continue;
				}
				state = none;
				nextChar[count++] = (char) value;
				if (c != nl)
					continue;
			}
			if (state == slash) {
				state = none;
				// A backslash before CR or LF continues the entry, and the next line's leading
				// whitespace is skipped; other escaped characters such as ':' are stored
				// literally.
				switch (c) {
					case cr :
						state = garbage;
						continue;
					case nl :
						state = nlst;
						continue;
					case 'u' :
						state = hex;
						digits = 0;
						value = 0;
						continue;
					case 'b' :
						c = '\b';
						break;
					case 'f' :
						c = '\f';
						break;
					case 'n' :
						c = '\n';
						break;
					case 'r' :
						c = '\r';
						break;
					case 't' :
						c = '\t';
						break;
				}
			} else {
				switch (c) {
					case pound :
					case bang :
						// '#' and '!' start a comment only as a line's first character.
						if (firstChar) {
							// skip the rest of the comment line
							while (crs < propsLength) {
								char skipped = props[crs++];
								if (skipped == cr || skipped == nl)
									break;
							}
							continue;
						}
						break;
					case nl :
						// The LF of a backslash-CR-LF continuation is absorbed instead of ending
						// the entry.
						if (state == garbage) {
							state = nlst;
							continue;
						}
						// fall through
					case cr :
						state = none;
						firstChar = true;
						if (mark >= 0) {
							String msg = new String(nextChar, 0, count);
							result.put(
								msg.substring(0, mark),
								msg.substring(mark));
						}
						mark = -1;
						count = 0;
						continue;
					case colon :
					case equals :
						if (mark == -1) {
							mark = count;
							continue;
						}
						break;
					case escape :
						state = slash;
						continue;
				}
				// Example "a = b": the space after "a" sets state space, '=' sets mark to 1, the
				// next space is skipped because count equals mark, giving key "a" and value "b".
				if (isWhitespace(c)) {
					if (state == garbage)
						state = nlst;
					if (count == 0 || count == mark || state == nlst)
						continue;
					if (mark == -1) {
						state = space;
						continue;
					}
				}
				if (state == nlst || state == garbage) {
					state = none;
				}
			}
			firstChar = false;
			// For "a b" with no separator, the first non-space after the key sets mark.
			if (state == space) {
				mark = count;
				state = none;
			}
			nextChar[count++] = (char) c;
		}

		// Stores a final line that has no line terminator.
		if (mark >= 0) {
			String msg = new String(nextChar, 0, count);
			result.put(msg.substring(0, mark), msg.substring(mark));
		}
		in.close();
		return result;
	}

	/**
	 * Treats 0x9–0xd, 0x1c–0x20, 0x2000–0x200b, 0x2028, 0x2029 and 0x3000 as whitespace.
	 */
	public static boolean isWhitespace(char c) {
		if ((c >= 0x1c && c <= 0x20) || (c >= 0x9 && c <= 0xd)) {
			return true;
		}
		if (c < 0x2000) {
			return false;
		}
		return c <= 0x200b || c == 0x2028 || c == 0x2029 || c == 0x3000;
	}

}
