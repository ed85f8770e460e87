/*
 * Serves a fixed string one character at a time through the Reader interface and keeps the
 * MidletList it was built for alongside. The read position moves from zero to the string length,
 * after which read() reports end of stream.
 */
package com.ibm.oti.midlet.help;

import java.io.IOException;
import java.io.Reader;

final class MidletListReader extends Reader {
    /**
     * pos is the index of the next char to return; size caches contents.length().
     */
    int pos, size; 
    private final String contents;
    final MidletLoader.MidletList midletList;
    
    MidletListReader(MidletLoader.MidletList midletList, String contents) {
        this.midletList = midletList;
        this.contents = contents;
        this.pos = 0;
        this.size = contents.length();
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read()
     */
    public int read() throws IOException {
        // For contents "ab", successive calls return 'a', 'b', then -1.
        if(pos == size)
            return -1;
        return contents.charAt(pos++);
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read(char[], int, int)
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        return -1;
    }

    public boolean ready() {
        // An empty string is never ready.
        if (pos < size) 
            return true; 
        return false;
    }
    
    /* (non-Javadoc)
     * @see java.io.Reader#close()
     */
    public void close() throws IOException {
        return;
    }

}
