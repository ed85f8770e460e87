/*
 * Server-side source of incoming stream connections.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * Waits for connections to be made to it.
 */
public interface StreamConnectionNotifier extends Connection {
	/**
	 * Blocks until a connection arrives, then returns it opened.
	 */
	public StreamConnection acceptAndOpen() throws IOException;
}
