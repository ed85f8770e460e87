/*
 * Reads tagged values from a DataInputStream: each read takes a one-byte type tag and throws
 * IOException if it differs from the expected tag, then reads the big-endian payload. Array
 * lengths follow the tag, and buffers start at no more than 1024 entries and grow as elements
 * arrive, so memory follows the data actually received. Calls must match the sender's write order.
 */
package com.ibm.wctme.mjsp.communications;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Input stream for communication protocol.
 * 
 */
public class MessagingProtocolInputStream {

	private static final int INITIAL_CAPACITY = 1024;

	DataInputStream fStream;

	public MessagingProtocolInputStream(DataInputStream s) {
		fStream = s;
	}

	/**
	 * Stops a negative length before it reaches an array allocation, where it would throw
	 * NegativeArraySizeException.
	 */
	private static int checkLength(int length) throws IOException {
		if (length < 0) throw new IOException("Negative array length: " + length);
		return length;
	}

	/**
	 * Doubles the capacity but never past the declared total, and computes in long so that
	 * doubling cannot overflow; current 1024 with total 1500 gives 1500.
	 */
	private static int grownCapacity(int current, int total) {
		return (int) Math.min((long) total, 2L * current);
	}

	public byte readByte() throws IOException {
		byte type = readByteNoTypeCheck();
		if (type != IMessagingProtocol.TYPE_BYTE) {
			throw new IOException("Unexpected data type in readByte()");
		} else {
			return readByteNoTypeCheck();
		}
	}

	/**
	 * read() returns -1 at end of stream, and turning that into EOFException keeps it from being
	 * taken for the byte 0xFF.
	 */
	private byte readByteNoTypeCheck() throws IOException {
		int val = fStream.read();
		if (val < 0) throw new EOFException();
		return (byte) val;
	}

	public int readInt() throws IOException {
		byte type = readByteNoTypeCheck();
		if (type != IMessagingProtocol.TYPE_INT) {
			throw new IOException("Unexpected data type in readInt(): " + type);
		} else {
			return fStream.readInt();
		}
	}

	public int[] readIntArray() throws IOException {
		byte type = readByteNoTypeCheck();
		if (type != (IMessagingProtocol.TYPE_INT | IMessagingProtocol.ARRAY_FLAG)) {
			throw new IOException("Unexpected data type in readIntArray()");
		} else {
			int arrayLength = checkLength(fStream.readInt());
			// With a length of 3000 the array starts at 1024, grows to 2048 at i 1024 and to 3000
			// at i 2048.
			int[] array = new int[Math.min(arrayLength, INITIAL_CAPACITY)];

			for (int i = 0; i < arrayLength; i++) {
				if (i == array.length) {
					int[] larger = new int[grownCapacity(array.length, arrayLength)];
					System.arraycopy(array, 0, larger, 0, i);
					array = larger;
				}
				array[i] = fStream.readInt();
			}
			return array;
		}
	}

	public long readLong() throws IOException {
		byte type = readByteNoTypeCheck();
		if (type != IMessagingProtocol.TYPE_LONG) {
			throw new IOException("Unexpected data type in readLong()");
		} else {
			return fStream.readLong();
		}
	}

	public long[] readLongArray() throws IOException {
		byte type = readByteNoTypeCheck();
		if (type != (IMessagingProtocol.TYPE_LONG | IMessagingProtocol.ARRAY_FLAG)) {
			throw new IOException("Unexpected data type in readLongArray()");
		} else {
			int arrayLength = checkLength(fStream.readInt());
			long[] array = new long[Math.min(arrayLength, INITIAL_CAPACITY)];

			for (int i = 0; i < arrayLength; i++) {
				if (i == array.length) {
					long[] larger = new long[grownCapacity(array.length, arrayLength)];
					System.arraycopy(array, 0, larger, 0, i);
					array = larger;
				}
				array[i] = fStream.readLong();
			}
			return array;
		}
	}

	public String readString() throws IOException {
		byte[] array;
		byte type = readByteNoTypeCheck();
		if (type != (IMessagingProtocol.TYPE_BYTE | IMessagingProtocol.ARRAY_FLAG)) {
			throw new IOException("Unexpected data type in readString()");
		} else {
			int arrayLength = checkLength(fStream.readInt());
			// Bytes are read in chunks of at most 1024, and readFully throws EOFException if the
			// stream ends early.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(arrayLength, INITIAL_CAPACITY));
			byte[] chunk = new byte[Math.min(arrayLength, INITIAL_CAPACITY)];
			int remaining = arrayLength;

			while (remaining > 0) {
				int count = Math.min(remaining, chunk.length);
				fStream.readFully(chunk, 0, count);
				buffer.write(chunk, 0, count);
				remaining -= count;
			}
			array = buffer.toByteArray();
		}
		// Length 0 yields "" rather than null, matching the writer, which sends both null and
		// empty strings as length 0.
		if(array == null || array.length == 0)
			return "";
		return new String(array, "UTF8");
	}

    public String[] readStringArray()throws IOException {
    	// The count here is a tagged int read through readInt, unlike the raw lengths of the other
    	// arrays, and each element is a tagged string.
    	int arrayLength = checkLength(readInt());
    	String[] strings = new String[Math.min(arrayLength, INITIAL_CAPACITY)];
    	for (int i=0; i<arrayLength; i++) {
    		if (i == strings.length) {
    			String[] larger = new String[grownCapacity(strings.length, arrayLength)];
    			System.arraycopy(strings, 0, larger, 0, i);
    			strings = larger;
    		}
    		strings[i] = readString();
    	}
    	return strings;
    }
	
	public void close() throws IOException {
		fStream.close();
	}
}
