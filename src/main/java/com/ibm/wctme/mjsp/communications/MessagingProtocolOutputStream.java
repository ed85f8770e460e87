/*
 * Writes the tagged format that MessagingProtocolInputStream reads back: a one-byte type tag per
 * value, then the big-endian payload. Arrays put a four-byte length after the tag, followed by
 * untagged elements.
 */
package com.ibm.wctme.mjsp.communications;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Output stream for communication protocol.
 * 
 */
public class MessagingProtocolOutputStream {

	DataOutputStream fStream;

	public MessagingProtocolOutputStream(DataOutputStream s) {
		fStream = s;
	}

	public void writeByte(byte value) throws IOException {
		fStream.write(IMessagingProtocol.TYPE_BYTE);
		fStream.write(value);
	}

	public void writeInt(int value) throws IOException {
		fStream.write(IMessagingProtocol.TYPE_INT);
		fStream.writeInt(value);
	}

	public void writeIntArray(int[] value) throws IOException {
		fStream.write(IMessagingProtocol.TYPE_INT | IMessagingProtocol.ARRAY_FLAG);

		// A null array is sent as length 0 and so reads back as an empty array, not null.
		int arrayLength = value == null ? 0 : value.length;
		fStream.writeInt(arrayLength);

		for (int i = 0; i < arrayLength; i++) {
			fStream.writeInt(value[i]);
		}
	}

	public void writeLong(long value) throws IOException {
		fStream.write(IMessagingProtocol.TYPE_LONG);
		fStream.writeLong(value);
	}

	public void writeLongArray(long[] value) throws IOException {
		fStream.write(IMessagingProtocol.TYPE_LONG | IMessagingProtocol.ARRAY_FLAG);

		int arrayLength = value == null ? 0 : value.length;
		fStream.writeInt(arrayLength);

		for (int i = 0; i < arrayLength; i++) {
			fStream.writeLong(value[i]);
		}
	}

	public void writeString(String value) throws IOException {
		byte[] array = null;
		// Null and empty strings both take the length-0 path and read back as "".
		if(value != null && value.length() != 0)
			array = value.getBytes("UTF8");
		
		fStream.write(IMessagingProtocol.TYPE_BYTE | IMessagingProtocol.ARRAY_FLAG);

		// The length counts encoded UTF-8 bytes, not characters: "é" is one character but two
		// bytes.
		int arrayLength = array == null ? 0 : array.length;
		fStream.writeInt(arrayLength);

		if (arrayLength > 0) {
			fStream.write(array);
		}
	}

	public void writeStringArray(String[] value) throws IOException {
		int arrayLength = value == null ? 0 : value.length;
		// The count goes out as a full tagged int, so three strings start with 0x03 and then 00 00
		// 00 03.
		writeInt(arrayLength);

		for (int i = 0; i < arrayLength; i++) {
			writeString(value[i]);
		}
	}

	public void close() throws IOException {
		fStream.close();
	}
}
