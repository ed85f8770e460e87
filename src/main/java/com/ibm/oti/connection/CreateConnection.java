/*
 * Declares the single entry point that sets up a protocol handler from the rest of its URL and
 * returns the connection the caller should use.
 */
package com.ibm.oti.connection;

import java.io.IOException;

/**
 * A protocol handler, com.ibm.oti.connection.&lt;scheme&gt;.Connection, as Connector.open
 * creates it: setParameters2 gets the URL without its scheme, the access mode and whether
 * timeouts are wanted, and returns the open connection (this one, or one it hands on to).
 */
public interface CreateConnection {
	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeouts) throws IOException;
}
