/*
 * Buffers every byte written to it in memory and computes a 20-byte digest over the whole buffer
 * only when getHashAsBytes is called. That call then empties the buffer, so later writes start a
 * new message.
 */
package com.ibm.oti.crypto;

import com.ibm.j9.bluez.crypto.CL3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SHAOutputStream extends OutputStream {

	private ByteArrayOutputStream byteStream = null ;
	
	/*
	 * Create a new instance that has already written the specified bytes.
	 */
	public SHAOutputStream( byte[] initialData ) {
		
		byteStream = new ByteArrayOutputStream( initialData.length ) ;
		
		try {
			byteStream.write( initialData ) ;
		} catch( IOException e ) {
			// this should never happen, as we are writing to memory!
		}

	}

	public SHAOutputStream() {
		byteStream = new ByteArrayOutputStream() ;
	}

	public void write( byte[] b, int offset, int length ) {
		byteStream.write(b,offset,length) ;
	}

	public void write( int b ) throws IOException {
		byteStream.write(b) ;
	}

	public byte[] getHashAsBytes() {
		
		byte[] digest = new byte[0] ;

		byte[] data = byteStream.toByteArray() ;
		
		digest = new byte[20] ;
		// The digest covers the entire buffer from offset 0 to its length, written into the fresh
		// 20-byte array at offset 0.
		CL3.sha( null, data, 0, data.length, digest, 0 ) ;
		
		// Because the buffer is emptied here, a second call with no writes in between digests no
		// bytes rather than the previous data.
		reset() ;
		
		return digest ;
	}

	public void reset() {
		byteStream = new ByteArrayOutputStream() ;
		CL3.shaInit( null ) ;
	}

	// Create a copy of this SHAOutputStream object.
	public SHAOutputStream copyOf() {
		// The copy starts from a snapshot of the bytes buffered so far, so later writes to either
		// stream leave the other unchanged.
		return new SHAOutputStream( byteStream.toByteArray() ) ;
	}

} // Class SHAOutputStream
