package com.ibm.ive.midp.ams.communications.ipc;

import com.ibm.oti.util.Msg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pulls one queue message at a time into a buffer and serves bytes from it. Only the single-byte
 * read is overridden.
 */
final class IpcConnectionInputStream extends InputStream {
    ByteArrayInputStream fInputStream;
    final IpcConnection connection;

    IpcConnectionInputStream(IpcConnection connection) {
    	this.connection = connection;
        fInputStream = new ByteArrayInputStream(new byte[0]);
    }	
    
	/**
	 * Answers an integer between 0 and 255 which represents
	 * the values of the next byte read.
	 *
	 * Throws an EOFException if the queue reports that it is
	 * not connected, and an IOException if this Stream is closed
	 * or another error occurs reading the queue.
	 */
	public int read() throws IOException {
		
        // 2: the stream has been closed
        if (connection.inputStatus == 2) {
            throw new IOException(Msg.getString("K0059"));
        }
        
        // Refills only when the current message is used up. Up to 1000 bytes are read, matching
        // the writer's chunk size.
        if(fInputStream.available() == 0) {
	        byte buffer[] = new byte[1000];
	        int len = IPC.read(connection.fInputQueue, buffer, 0, buffer.length);
	        // -1 surfaces as EOFException, which SerializingRequestDispatcher.run treats as a
	        // normal end of communication.
	        if (len == -1)
	            throw new EOFException();
	        else if (len <= 0)
	            throw new IOException();
	        fInputStream = new ByteArrayInputStream(buffer, 0, len);
        }
        return fInputStream.read();
	}
}
