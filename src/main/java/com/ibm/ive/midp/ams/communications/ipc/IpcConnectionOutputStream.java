package com.ibm.ive.midp.ams.communications.ipc;

import com.ibm.oti.util.Msg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bytes stay in memory until flush, so writers must flush after each complete frame.
 */
final class IpcConnectionOutputStream extends OutputStream {
	ByteArrayOutputStream fOutputStream;
    final IpcConnection connection;

	IpcConnectionOutputStream(IpcConnection connection) {
    	this.connection = connection;
        fOutputStream = new ByteArrayOutputStream();
    }
	/**
	 * Buffers a single byte until the next flush.
	 *
	 * Throws an IOException if this stream is closed.
	 */
	public synchronized void write(int b) throws IOException {
		
        // 2: the stream has been closed
        if (connection.outputStatus == 2) {
            throw new IOException(Msg.getString("K0059"));
        }
		
       fOutputStream.write(b);
	}

	/**
	 * Buffers len bytes from the specified byte array starting at 
	 * offset off until the next flush.
	 *
	 * Throws an IOException if this stream is closed.
	 */
	public synchronized void write(byte[] buffer, int offset, int len) throws IOException {
		
        if (connection.outputStatus == 2) {
            throw new IOException(Msg.getString("K0059"));
        }
        
        fOutputStream.write(buffer, offset, len);
	}
	
	/**
	 * Writes the buffered data to the output queue in chunks of at most
	 * 1000 bytes, retrying while the queue is full.
	 *
	 * Throws an IOException if writing to the queue fails.
	 */
	public synchronized void flush() throws IOException {
	
	    byte[] data = fOutputStream.toByteArray();
	    // The buffer is reset before sending, so bytes not written when flush throws are not sent
	    // by a later flush.
	    fOutputStream.reset();
	    int offset = 0;
	    int remainingBytes = data.length;
	  
	    while (remainingBytes > 0) {
	        // For example, 2500 buffered bytes go out as 1000, 1000 and 500, and a short write
	        // advances offset only by r.
	        int toWrite = remainingBytes < 1000 ? remainingBytes : 1000;
	        int r = IPC.write(connection.fOutputQueue, data, offset, toWrite);
	        // A full queue is retried every 50 ms with no limit, and interrupts are ignored, so
	        // flush blocks until the reader drains it.
	        while (r == IPC.IPC_QUEUE_FULL) {             
	          try { Thread.sleep(50); } catch (InterruptedException ie) {}
	          r = IPC.write(connection.fOutputQueue, data, offset, toWrite);
	        }
	        if (r <= 0)
	            throw new IOException();
	        offset += r;
	        remainingBytes -= r;
	    }
	}
}
