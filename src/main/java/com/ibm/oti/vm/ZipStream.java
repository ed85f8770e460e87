/*
 * Wraps a native zip-entry stream handle as an InputStream that tracks its read position against
 * the entry's uncompressed size, opened either by classpath index or from a given zip. The
 * factories return null when the native open yields a zero handle. A zero handle also marks the
 * stream closed, so read and reset then throw IOException. close, also reached through finalize
 * and forceFree, releases the handle once and frees the resource-manager slot recorded by
 * register. Position changes all run under one lock.
 */
package com.ibm.oti.vm;

import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

public class ZipStream extends InputStream implements Resource {
	private long streamHandle;

	/**
	 * Total bytes in the entry; with pos it decides end of stream and how much a read may return.
	 */
	private long uncompressedSize;
	private long pos;
	private long markPos = 0;
	private Object lock;
	boolean registered;

	ZipStream(long handle) throws IOException {
		super();
		this.streamHandle = handle;
		uncompressedSize = streamSizeImpl(streamHandle);
		lock = new Object();
	}

	static InputStream fromClassPath(int cpIndex, String entryName)
			throws IOException {
		long streamHandle = openStreamFromClassPathImpl(cpIndex, entryName);
		if (streamHandle == 0L) {
			return null;
		}
		return new ZipStream(streamHandle);
	}

	static InputStream fromZip(byte[] zipFile, String entryName)
			throws IOException {
		long streamHandle = openStreamFromZipImpl(zipFile, entryName);
		if (streamHandle == 0L) {
			return null;
		}
		return new ZipStream(streamHandle);
	}

	protected void finalize() {
		close();
	}

	public void close() {
		synchronized (lock) {
			try {
				if (streamHandle != 0) {
					closeStreamImpl(streamHandle);
					streamHandle = 0;
				}
			} finally {
				// Runs even if the native close throws, so a registered stream is still returned
				// to the resource manager; clearing the flag stops a second free.
				if (registered) {
					ResourceManager.getDefault().freeResource(this, 4);
					registered = false;
				}
			}
		}
	}

	public void register() {
		registered = true;
	}

	public void forceFree() {
		close();
	}

	public int available() throws IOException {
		return (int) (uncompressedSize - pos);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (offset > buffer.length || offset < 0 || length < 0
				|| length > buffer.length - offset) {
			throw new ArrayIndexOutOfBoundsException();
		}

		synchronized (lock) {
			if (streamHandle == 0) {
				throw new IOException(com.ibm.oti.util.Msg
						.getString("K0059")); //$NON-NLS-1$
			}

			if (pos == uncompressedSize) {
				return -1;
			}

			// Clamp the request to what is left, e.g. 100 bytes asked with 30 left reads and
			// returns 30.
			long remaining = uncompressedSize - pos;
			if (length > remaining) {
				length = (int) remaining;
			}

			readStreamImpl(streamHandle, buffer, offset, length);

			pos += length;
			return length;
		}
	}

	public int read() throws IOException {
		byte[] buf = new byte[1];
		if (read(buf, 0, 1) == -1) {
			return -1;
		}
		// Masking turns a byte such as 0xFF into 255 rather than -1, which callers would take as
		// end of stream.
		return buf[0] & 0xFF;
	}

	public boolean markSupported() {
		return true;
	}

	public void mark(int readLimit) {
		synchronized (lock) {
			try {
				if (streamHandle != 0) {
					markStreamImpl(streamHandle);
				}
				markPos = pos;
			} catch (IOException e) {
			}
		}
	}

	public void reset() throws IOException {
		synchronized (lock) {
			if (streamHandle == 0) {
				throw new IOException(com.ibm.oti.util.Msg
						.getString("K0059")); //$NON-NLS-1$
			}
			resetStreamImpl(streamHandle);
			pos = markPos;
		}
	}

	private static native long openStreamFromClassPathImpl(int cpIndex,
			String entryName) throws IOException;

	private static native long openStreamFromZipImpl(byte[] zipFile,
			String entryName) throws IOException;

	private native long streamSizeImpl(long handle);

	private native void readStreamImpl(long handle, byte[] buffer, int offset,
			int length) throws IOException;

	private native void markStreamImpl(long handle) throws IOException;

	private native void resetStreamImpl(long handle) throws IOException;

	private native void closeStreamImpl(long handle);
}
