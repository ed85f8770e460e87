/*
 * Splits a byte stream into header lines. readLine builds one logical line in a growable buffer
 * and records where the first separator falls; getName, getValue and getLine then read that line.
 * A line ends only when the byte after CR LF is not a space or tab, so that next byte is kept in
 * lastByte and becomes the first byte of the following line. reset changes the separator, the byte
 * budget and that pending byte. The default budget of -1 does not stop reading.
 */
package com.ibm.media.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads "name: value" header lines from an input stream, joining folded
 * continuation lines and stopping after an optional number of bytes.
 */
public class HeaderInputStream {
    private InputStream in;
    private byte buffer[] = new byte[100];
    private int lastByte;
    private int nameEnd;
    private int lineLength;
    private int length;
    private char sep;

    public HeaderInputStream(InputStream in) {
        this.in = in;

        lastByte = -1;
        length = -1;
        sep = ':';
    }

    public void reset(char sep, int length, int lastByte) {
        this.sep = sep;
        this.length = length;
        this.lastByte = lastByte;
    }

    public String getName() {
        return new String(buffer, 0, nameEnd);
    }

    public String getValue() {
        return new String(buffer, nameEnd + 1, lineLength - nameEnd - 1);
    }

    public String getLine() {
        return new String(buffer, 0, lineLength);
    }

    public boolean readLine() throws IOException {
        final int BEGIN_NAME = 0;
        final int GOT_CR = 1;
        final int GOT_CRLF = 2;
        final int IN_VALUE = 3;
        int state = BEGIN_NAME;

        // A used-up budget ends reading at once, on this and every later call.
        if (length == 0) {
            return false;
        }

        nameEnd = -1;
        lineLength = 0;

        // The carried byte opens this line. If it is a CR, the LF that follows leaves an empty
        // line, and readLine returns false to mark the end of the headers.
        if (-1 != lastByte) {
            if (0x0D == lastByte) {
                state = GOT_CR;
            }
            buffer[lineLength++] = (byte) lastByte;
        }
        while (length != 0) {
            lastByte = in.read();
            if (-1 == lastByte) {
                break;
            }
            --length;

            switch (state) {
                case BEGIN_NAME:
                    if (0x0D == lastByte) {
                        state = GOT_CR;
                    }
                    break;
                case GOT_CR:
                    if (0x0A == lastByte) {
                        state = GOT_CRLF;
                        lastByte = -1;
                        // Drops the stored CR; the LF itself is never stored. A folded line is
                        // joined with no space: "A: b" CR LF " c" yields name "A" and value "bc".
                        --lineLength;
                        if (0 == lineLength) return false;
                        continue;
                    } else {
                        // a byte after CR is stored without being checked for another CR
                        state = BEGIN_NAME;
                    }
                    break;
                case GOT_CRLF:
                    if (0x20 == lastByte || 0x09 == lastByte) {
                        state = IN_VALUE;
                        continue;
                    } else {
                        if (-1 == nameEnd) {
                            nameEnd = lineLength;
                        }
                        return true;
                    }
                case IN_VALUE:
                    if (0x20 == lastByte || 0x09 == lastByte) {
                        continue;
                    } else {
                        state = BEGIN_NAME;
                    }
                    if (0x0D == lastByte) {
                        state = GOT_CR;
                    }
                    break;
            }
            if (lineLength == buffer.length) {
                byte[] newBuffer = new byte[lineLength * 2];
                System.arraycopy(buffer, 0, newBuffer, 0, lineLength);
                buffer = newBuffer;
            }
            // Only the first separator marks the end of the name, and later ones stay in the
            // value. Switching to IN_VALUE also skips the spaces and tabs right after the
            // separator.
            if (sep == lastByte && -1 == nameEnd) {
                nameEnd = lineLength;
                state = IN_VALUE;
            }
            buffer[lineLength++] = (byte) lastByte;
        }
        if (0 != lineLength) return true;
        return false;
    }
}
