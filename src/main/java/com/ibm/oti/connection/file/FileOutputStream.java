/*
 * Forwards every write, flush and close to a java.io.FileOutputStream opened on the path; append
 * false starts the file empty, and append true adds at its end.
 */
package com.ibm.oti.connection.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream writing a device file, from its start or appending to it.
 */
public class FileOutputStream extends OutputStream {

	private java.io.FileOutputStream fStream;

	public FileOutputStream(String path, boolean append) throws IOException {
		fStream = new java.io.FileOutputStream(path, append);
	}

	public void write(int b) throws IOException {
		fStream.write(b);
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		fStream.write(buffer, offset, length);
	}

	public void flush() throws IOException {
		fStream.flush();
	}

	public void close() throws IOException {
		fStream.close();
	}
}
