/*
 * Output side of a connection, giving raw or typed access to the same outgoing data.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection that data can be written to.
 */
public interface OutputConnection extends Connection {
	public OutputStream openOutputStream() throws IOException;
	/**
	 * Gives primitive writes such as writeInt over the connection's output.
	 */
	public DataOutputStream openDataOutputStream() throws IOException;
}
