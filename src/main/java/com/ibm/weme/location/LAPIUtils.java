/*
 * Parses a properties-format stream one character at a time into a Hashtable, with one special key
 * whose repeated entries are gathered into a Vector. load keeps the current line in a growing char
 * buffer, records where the key ends, and hands each finished line to put, which splits and stores
 * it. A small mode number carries escape, backslash-u and line-continuation state from one
 * character to the next.
 */
package com.ibm.weme.location;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utilities used by the location API implementation.
 *
 */
public class LAPIUtils implements LAPIConstants {

    /**
     * Loads all of the properties represented by the *.properties file, from the given
     * input stream, into a new table.
     *
     * @param resourceStream the input stream containing the
     *                       <code>*.properties</code> file
     * @throws IOException if the file could not be read.
     */
    static Hashtable load(InputStream resourceStream) throws IOException {
        Hashtable messages = new Hashtable();
        // Mode 0 is plain text, 1 follows a backslash, 2 reads the hex digits of a backslash-u
        // escape, 3 follows an escaped carriage return, 4 marks whitespace inside the key, and 5
        // skips the leading whitespace of a continued line; keyLength is -1 until the key ends.
        int mode = 0, unicode = 0, count = 0, nextChar, offset = 0, keyLength = -1;
        char[] buf = new char[40];
        boolean firstChar = true;
        while ((nextChar = resourceStream.read()) != -1) {
            // Doubles the buffer whenever it is full, from 40 to 80 to 160 chars, so lines of any
            // length fit.
            if (offset == buf.length) {
                char[] newBuf = new char[buf.length * 2];
                System.arraycopy(buf, 0, newBuf, 0, offset);
                buf = newBuf;
            }
            // Collects up to four hex digits: 0041 builds 0, 0, 4, then 65, which is written as
            // 'A'; a non-hex character ends the escape early.
            if (mode == 2) { // handling Unicode
                int digit = Character.digit((char) nextChar, 16);
                if (digit >= 0) {
                    unicode = (unicode << 4) + digit;
                    if (++count < 4)
                        continue;
                }
                mode = 0;
                buf[offset++] = (char) unicode;
                if (nextChar != '\n')
                    continue;
            }

            if (mode == 1) {
                mode = 0;
                // A backslash before a line break joins the next line, the listed letters become
                // control characters, and any other character such as '=' or ':' falls through and
                // is stored literally without acting as a separator.
                switch (nextChar) {
                case '\r':
                    mode = 3; // Look for a following \n
                    continue;
                case '\n':
                    mode = 5;
                    continue;
                case 'b':
                    nextChar = '\b';
                    break;
                case 'f':
                    nextChar = '\f';
                    break;
                case 'n':
                    nextChar = '\n';
                    break;
                case 'r':
                    nextChar = '\r';
                    break;
                case 'u':
                    mode = 2;
                    count = unicode = 0;
                    continue;
                case 't':
                    nextChar = '\t';
                    break;
                }
            } else {
                switch (nextChar) {
                case '\r':
                    mode = 0; // End of line
                    firstChar = true;
                    // A line with no ':' or '=' and no whitespace after its key leaves keyLength
                    // at -1 and is dropped.
                    if (keyLength >= 0) {
                        String temp = new String(buf, 0, offset);
                        put(messages, temp, keyLength);
                    }
                    keyLength = -1;
                    offset = 0;
                    continue;

                case '\n':
                    // After a bare carriage return, the newline of a CRLF pair ends an empty line
                    // with keyLength -1, so nothing extra is stored.
                    if (mode == 3) { // \n following an escaped \r
                        mode = 5;
                        continue;
                    }
                    mode = 0;
                    firstChar = true;
                    if (keyLength >= 0) {
                        String temp = new String(buf, 0, offset);
                        put(messages, temp, keyLength);
                    }
                    keyLength = -1;
                    offset = 0;
                    continue;
                case '\\':
                    mode = 1;
                    continue;
                case '#':
                case '!':
                    // Lines starting with # or ! are skipped to their end, and firstChar stays
                    // true for the next line.
                    if (firstChar) {
                        while ((nextChar = resourceStream.read()) != -1)
                            if (nextChar == '\r' || nextChar == '\n')
                                break;
                        continue;
                    }
                    break;
                case ':':
                case '=':
                    // Only the first separator ends the key; later ones belong to the value.
                    if (keyLength == -1) { // if parsing the key
                        keyLength = offset;
                        continue;
                    }
                    break;
                }
                if (isWhitespace((char) nextChar)) {
                    if (mode == 3)
                        mode = 5;
                    // Skips whitespace at the line start, right after the separator and at the
                    // start of a continued line; inside a key it sets mode 4, so in "key value"
                    // keyLength becomes 3 when 'v' arrives.
                    if (offset == 0 || offset == keyLength || mode == 5)
                        continue;
                    if (keyLength == -1) { // if parsing the key
                        mode = 4;
                        continue;
                    }
                }
                if (mode == 5 || mode == 3)
                    mode = 0;
            }
            firstChar = false;
            if (mode == 4) {
                keyLength = offset;
                mode = 0;
            }
            buf[offset++] = (char) nextChar;
        }
        // Stores the last line when the stream ends without a line break.
        if (keyLength >= 0) {
            String temp = new String(buf, 0, offset);
            put(messages, temp, keyLength);
        }
        resourceStream.close();
        return messages;
    }

    static void put(Hashtable messages, String pair, int keyLength) {
        String key = pair.substring(0, keyLength);
        String value = pair.substring(keyLength);
        if (key == null || value == null)
            return;
        // Only the value is trimmed; the key is kept exactly as parsed.
        value = value.trim();
        // Repeated location.providers lines accumulate in file order; any other key keeps only its
        // last value.
        if (key.equalsIgnoreCase("location.providers")) {
            if (messages.containsKey(key)) {
                Object oldValue = messages.get(key);
                ((Vector) oldValue).addElement(value);
            } else {
                Vector v = new Vector();
                v.addElement(value);
                messages.put(key, v);
            }
        } else {
            messages.put(key, value);
        }
    }

    static boolean isWhitespace(char c) {
        // Covers the ASCII controls from tab to carriage return and from 0x1c to space, plus the
        // Unicode spaces 0x2000 to 0x200b, the line and paragraph separators and the ideographic
        // space.
        if ((c >= 0x001c && c <= 0x0020) || (c >= 0x0009 && c <= 0x000d))
            return true;
        if (c < 0x2000)
            return false;
        return (c <= 0x200b || c == 0x2028 || c == 0x2029 || c == 0x3000);
    }
}
