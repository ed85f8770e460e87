/*
 * Lets a stream connection implement only its two raw stream openers; the data-stream openers wrap
 * the result of those, so each call wraps a new result of the raw opener.
 */
package com.ibm.oti.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of a stream connection: the data streams wrap the plain ones.
 */
public abstract class DataConnection {

	public abstract InputStream openInputStream() throws IOException;

	public abstract OutputStream openOutputStream() throws IOException;

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}
}
