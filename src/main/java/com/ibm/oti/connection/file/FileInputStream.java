/*
 * Reads a device file through java.io.FileInputStream and ties it to the ResourceManager's file
 * count. register only sets a flag. close gives the resource back to the manager once if the flag
 * is set, then closes the stream. forceFree clears the flag without telling the manager, then
 * closes the stream and ignores failures.
 */
package com.ibm.oti.connection.file;

import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A stream on a device file, counted as a file resource once register() is called: close and
 * forceFree then release that registration once.
 */
public class FileInputStream extends InputStream implements Resource {

	private java.io.FileInputStream fStream;
	private boolean fRegistered;

	/** A file that can't be opened is a ConnectionNotFoundException, as callers catch. */
	public FileInputStream(String path) throws ConnectionNotFoundException {
		try {
			fStream = new java.io.FileInputStream(path);
		} catch (IOException e) {
			throw new ConnectionNotFoundException(path);
		}
	}

	public FileInputStream(byte[] path) throws IOException {
		this(new String(path));
	}

	public void register() {
		fRegistered = true;
	}

	public int read() throws IOException {
		return fStream.read();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return fStream.read(buffer, offset, length);
	}

	public int available() throws IOException {
		return fStream.available();
	}

	public long skip(long count) throws IOException {
		return fStream.skip(count);
	}

	public void close() throws IOException {
		// The flag is tested and cleared under the lock, so close and forceFree called from
		// different threads free the registration at most once.
		synchronized (this) {
			if (fRegistered) {
				fRegistered = false;
				ResourceManager.getDefault().freeResource(this, ResourceManager.RESOURCE_FILE);
			}
		}
		fStream.close();
	}

	public void forceFree() {
		synchronized (this) {
			fRegistered = false;
		}
		try {
			fStream.close();
		} catch (IOException e) {
		}
	}
}
