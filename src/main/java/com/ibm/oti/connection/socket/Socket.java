/*
 * Holds what client and server socket connections share. parseURL turns the URL into a host and a
 * port, and the natives open, query and close the socket. socketOpen fills in address and
 * localport once a socket exists, and addressToString formats that address as text.
 */
package com.ibm.oti.connection.socket;

import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.util.Msg;

import java.io.IOException;

/**
 * Base of the socket connections (client and server): the URL's address and port, host
 * lookup, socket options, and the native socket with its local address, which the natives
 * fill in when it is opened.
 */
public abstract class Socket implements Resource {

	/** The native socket, -1 when there is none. */
	int fHandle = -1;
	/** The local address and port, known once the socket is open. */
	protected byte[] address;
	protected int localport;

	/**
	 * Splits "//host:port" into its host, which is returned, and its port, which goes into
	 * port[0] (0 when the port is absent and not needed). A server URL (server true) must
	 * have no host.
	 */
	protected String parseURL(String url, int[] port, boolean needPort, boolean server) {
		if (!url.startsWith("//")) { //$NON-NLS-1$
			throw new IllegalArgumentException(Msg.getString("K01cc")); //$NON-NLS-1$
		}
		// The first ':' after "//" ends the host, so "//host:80" gives host "host" and port 80,
		// and "//host" gives port 0.
		int colon = url.indexOf(':', 2);
		String host = url.substring(2, colon == -1 ? url.length() : colon);
		// A server URL must have an empty host and a client URL a non-empty one, so "//host:80" as
		// a server, or "//:80" as a client, is rejected.
		if (server != (host.length() == 0)) {
			throw new IllegalArgumentException(Msg.getString("K00de")); //$NON-NLS-1$
		}
		port[0] = 0;
		if (colon == -1) {
			if (needPort) {
				throw new IllegalArgumentException(Msg.getString("K01cc")); //$NON-NLS-1$
			}
		} else {
			// -1 remains when the text after ':' is not a number, so "//h:x" and "//h:" fail the
			// range check just as "//h:70000" does.
			port[0] = -1;
			try {
				port[0] = Integer.parseInt(url.substring(colon + 1));
			} catch (NumberFormatException e) {
			}
			if (port[0] < 0 || port[0] > 65535) {
				throw new IllegalArgumentException(Msg.getString("K01cc")); //$NON-NLS-1$
			}
		}
		return host;
	}

	/** "a.b.c.d" for a four-byte address. */
	protected static String addressToString(byte[] addr) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < addr.length; i++) {
			if (i > 0) {
				buffer.append('.');
			}
			// Masking with 0xff turns a signed byte such as -64 into 192.
			buffer.append(addr[i] & 0xff);
		}
		return buffer.toString();
	}

	/** The IPv4 address of a host name or of a dotted address. */
	protected static native byte[] resolveHost(String host) throws IOException;

	/** Options by their native numbers: 1 no-delay, 8 keep-alive, 128 linger, 4097/4098 buffers. */
	protected native int getSocketOptionImpl(int option) throws IOException;

	protected native void setSocketOptionImpl(int option, int value) throws IOException;

	/** Reads the local address and port of the open socket. */
	public native void socketOpen();

	/** Closes the native socket, if any; a thread blocked on it is woken. */
	protected synchronized native void socketClose();
}
