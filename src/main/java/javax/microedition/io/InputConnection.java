/*
 * Input side of a connection, giving raw or typed access to the same incoming data.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that data can be read from.
 */
public interface InputConnection extends Connection {
	public InputStream openInputStream() throws IOException;
	/**
	 * Gives primitive reads such as readInt over the connection's input.
	 */
	public DataInputStream openDataInputStream() throws IOException;
}
