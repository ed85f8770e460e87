/*
 * TCP connection with both endpoints' addresses and ports and byte-coded socket options.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A TCP socket connection, with the options that can be read and set on it.
 */
public interface SocketConnection extends StreamConnection {
	/**
	 * Option codes, passed as the first argument of setSocketOption and getSocketOption.
	 */
	public static final byte DELAY = 0;
	public static final byte LINGER = 1;
	public static final byte KEEPALIVE = 2;
	public static final byte RCVBUF = 3;
	public static final byte SNDBUF = 4;

	/**
	 * The value's meaning depends on the option chosen.
	 */
	public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;
	public int getSocketOption(byte option) throws IllegalArgumentException, IOException;
	/**
	 * Local end of the socket; getAddress and getPort give the remote end.
	 */
	public String getLocalAddress() throws IOException;
	public int getLocalPort() throws IOException;
	public String getAddress() throws IOException;
	public int getPort() throws IOException;
}
