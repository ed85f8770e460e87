/*
 * Listening socket that also reports the local address and port it is bound to.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A server socket: acceptAndOpen waits for a client and returns its SocketConnection.
 */
public interface ServerSocketConnection extends StreamConnectionNotifier {
	public String getLocalAddress() throws IOException;
	public int getLocalPort() throws IOException;
}
