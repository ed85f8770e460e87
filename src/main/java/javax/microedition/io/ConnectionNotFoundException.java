/*
 * Extends IOException, so callers of Connector.open that catch IOException also catch this failure
 * to find a handler.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when the target of a connection, or the handler of its protocol, can't be found.
 */
public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException() {
		super();
	}

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
