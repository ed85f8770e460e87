/*
 * Formats messages and loads locale-specific message tables. format replaces single-digit
 * placeholders such as {0} in a pattern with the string forms of the arguments. loadMessages finds
 * the most specific properties resource for the language, region and variant system properties. It
 * then hands the stream to load, which parses properties syntax byte by byte into a Hashtable.
 * MidpMsg looks a pattern up in that table and passes it to format.
 */
package com.ibm.ive.midp;

import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class MsgHelp {

	private static final char BACKSLASH = '\\';
	private static final char OPEN_MARKER_SYMBOL = '{';

	/**
	@see java.text.MessageFormat
	 **/
	public static String format(String originalPattern, Object arguments[]) {
		StringBuffer buffer = new StringBuffer();
		// arguments must not be null, because its length is read at once. Null elements print as
		// "<null>".
		String args[] = new String[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i] == null)
				args[i] = "<null>";
			else
				args[i] = arguments[i].toString();
		}
		int pos = originalPattern.indexOf(OPEN_MARKER_SYMBOL, 0);
		int lastpos = 0;
		for (; pos >= 0;) {
			if (pos != 0) {
				// A backslash before '{' escapes it: the backslash is dropped and the brace is
				// copied. For example, "a\{0}" gives "a{0}". When pos is 1, the text before the
				// backslash is empty, so nothing is appended.
				if (originalPattern.charAt(pos - 1) == BACKSLASH) {
					if (pos != 1)
						buffer.append(originalPattern.substring(lastpos, pos - 1));
					buffer.append(OPEN_MARKER_SYMBOL);
					lastpos = pos + 1;
					pos = originalPattern.indexOf(OPEN_MARKER_SYMBOL, lastpos);
					continue;
				}
			}
			
			// A '{' within the last two characters cannot start a full {n}, so the rest is copied
			// as it is.
			if (pos > originalPattern.length() - 3) {
				buffer.append(originalPattern.substring(lastpos, originalPattern.length()));
				lastpos = originalPattern.length();
				break;
			}
			// Only one decimal digit is read, so indexes run 0 to 9 and "{10}" stays literal. With
			// one argument, "x{1}" gives "x<missing argument>".
			byte index = (byte) Character.digit(originalPattern.charAt(pos + 1), 10);
			if (index >= 0 && originalPattern.charAt(pos + 2) == '}') {
				buffer.append(originalPattern.substring(lastpos, pos));
				if (index >= args.length)
					buffer.append("<missing argument>");
				else
					buffer.append(args[index]);
				lastpos = pos + 3;
				pos = originalPattern.indexOf(OPEN_MARKER_SYMBOL, lastpos);
			}
			else {
				// This '{' does not start a placeholder, so it is kept and the scan resumes just
				// after it.
				buffer.append(originalPattern.substring(lastpos, pos + 1));
				lastpos = pos + 1;
				pos = originalPattern.indexOf(OPEN_MARKER_SYMBOL, lastpos);
			}
		}
		if (lastpos < originalPattern.length())
			buffer.append(originalPattern.substring(lastpos, originalPattern.length()));

		return buffer.toString();
	}

	public static Hashtable loadMessages(final String relfilename) throws IOException {
		InputStream reader = null;
		// Language and region default to en and US. For base "m" with fr and CA and no variant,
		// the search tries m_fr_CA, then m_fr, then m, each with .properties. The method returns
		// null if none is found.
		String language = System.getProperty("user.language"); //$NON-NLS-1$
		if (language == null)
			language = "en"; //$NON-NLS-1$
		String country = System.getProperty("user.region"); //$NON-NLS-1$
		if (country == null)
			country = "US"; //$NON-NLS-1$
		String variant = System.getProperty("user.variant"); //$NON-NLS-1$
		if (variant != null) {
			reader = VM.getResourceAsStream(relfilename + "_" + language + "_" + country + "_" + variant + ".properties", true);
			if (reader != null)
				return load(reader);
		}
		reader = VM.getResourceAsStream(relfilename + "_" + language + "_" + country + ".properties", true);
		if (reader != null)
			return load(reader);
		reader = VM.getResourceAsStream(relfilename + "_" + language + ".properties", true);
		if (reader != null)
			return load(reader);

		reader = VM.getResourceAsStream(relfilename + ".properties", true);
		if (reader != null)
			return load(reader);
		return null;
	}
	
	/**
	 * Reads a <code>Hashtable</code> of properties from the given input stream.
	 * The stream must be formatted as defined in the <code>java.util.Properties.load()</code>
	 * method.
	 * 
	 * @param inStream the input stream to read from.
	 * @return the hashtable of properties read from the stream.
	 * @exception IOException if an error occurred when reading from the input stream.
	 * @see java.util.Properties#load
	 */
	public static Hashtable load(InputStream inStream) throws IOException {
		Hashtable props = new Hashtable();

		final int NONE = 0;
		final int SLASH = 1;
		final int UNICODE = 2;
		final int SLASH_CR = 3;
		// white space ended the key, the next stored char starts the value
		final int KEY_DONE = 4;
		// skipping leading white space of a continuation line
		final int IGNORE = 5;

		int mode = NONE;
		int unicode = 0;
		int count = 0;
		char[] buf = new char[40];
		int offset = 0;
		int keyLength = -1;
		boolean firstChar = true;
		// Input is read in 256-byte blocks, and inbufPos and inbufCount track the current block.
		byte[] inbuf = new byte[256];
		int inbufCount = 0;
		int inbufPos = 0;
		while (true) {
			if (inbufPos == inbufCount) {
				if ((inbufCount = inStream.read(inbuf)) == -1) {
					// A final pair that has no line end is still stored. Both end-of-stream paths
					// close the stream.
					if (keyLength >= 0) {
						String temp = new String(buf, 0, offset);
						props.put(temp.substring(0, keyLength), temp.substring(keyLength));
					}
					inStream.close();
					return props;
				}
				inbufPos = 0;
			}
			char nextChar = (char) (inbuf[inbufPos++] & 0xff);

			if (offset == buf.length) {
				// the key value char buffer is full - create a bigger copy
				char[] newBuf = new char[buf.length * 2];
				System.arraycopy(buf, 0, newBuf, 0, offset);
				buf = newBuf;
			}
			if (mode == UNICODE) {
				int digit = Character.digit(nextChar, 16);
				if (digit >= 0) {
					unicode = (unicode << 4) + digit;
					if (++count < 4)
						continue;
				}
				mode = NONE;
				buf[offset++] = (char) unicode;
				if (nextChar != '\n')
					continue;
			}
			if (mode == SLASH) {
				mode = NONE;
				// After a backslash, a line break continues the logical line, and a CR LF pair
				// goes through SLASH_CR. Known letters become control chars, and any other char is
				// stored literally.
				switch (nextChar) {
					case '\n' :
						mode = IGNORE;
						continue;
					case '\r' :
						mode = SLASH_CR;
						continue;
					case 'b' :
						nextChar = '\b';
						break;
					case 'f' :
						nextChar = '\f';
						break;
					case 'n' :
						nextChar = '\n';
						break;
					case 'r' :
						nextChar = '\r';
						break;
					case 't' :
						nextChar = '\t';
						break;
					case 'u' :
						mode = UNICODE;
						count = 0;
						unicode = 0;
						continue;
				}
			} else {
				switch (nextChar) {
					case '\n' :
						if (mode == SLASH_CR) {
							mode = IGNORE;
							continue;
						}
						// fall through
					case '\r' :
						// end of line - store the current key-value pair
						mode = NONE;
						firstChar = true;
						// A line is kept only if a separator set keyLength, so a bare key is
						// dropped. A repeated key replaces the earlier value.
						if (keyLength >= 0) {
							String temp = new String(buf, 0, offset);
							props.put(temp.substring(0, keyLength), temp.substring(keyLength));
						}
						keyLength = -1;
						offset = 0;
						continue;
					case '!' :
					case '#' :
						// '#' and '!' start a comment only as a line's first char. Elsewhere they
						// are ordinary chars.
						if (firstChar) {
							// found a comment line - ignore all chars until eol
							char skipped;
							do {
								if (inbufPos == inbufCount) {
									if ((inbufCount = inStream.read(inbuf)) == -1) {
										inStream.close();
										return props;
									}
									inbufPos = 0;
								}
								skipped = (char) inbuf[inbufPos++];
							} while (skipped != '\r' && skipped != '\n');
							continue;
						}
						break;
					case ':' :
					case '=' :
						// Only the first ':' or '=' ends the key. Later ones belong to the value.
						if (keyLength == -1) {
							keyLength = offset;
							continue;
						}
						break;
					case '\\' :
						mode = SLASH;
						continue;
				}
				if (isWhitespace(nextChar)) {
					if (mode == SLASH_CR)
						mode = IGNORE;
					// ignore white space at beginning of line or after key-value separator
					if (offset == 0 || offset == keyLength || mode == IGNORE)
						continue;
					// Whitespace after key text sets KEY_DONE, and the next stored char fixes
					// keyLength. For example, "a b" gives key "a" and value "b", and "a = b" gives
					// the same result.
					if (keyLength == -1) {
						mode = KEY_DONE;
						continue;
					}
				}
				if (mode == IGNORE || mode == SLASH_CR)
					mode = NONE;
			}
			firstChar = false;
			if (mode == KEY_DONE) {
				keyLength = offset;
				mode = NONE;
			}
			buf[offset++] = nextChar;
		}
	}	
	
	private static boolean isWhitespace(char c) {
		return (c >= 0x001C && c <= 0x0020) || (c >= 0x0009 && c <= 0x000D) ||
				(c >= 0x2000 && (c <= 0x200B || c == 0x2028 || c == 0x2029 || c == 0x3000));
	}
}
