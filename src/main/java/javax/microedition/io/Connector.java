/*
 * Maps a URL's scheme to a handler class by name, creates the handler reflectively and passes it
 * the rest of the URL along with the mode and timeouts flag. The one- and two-argument open calls
 * default to READ_WRITE and no timeouts. The stream helpers open the connection with only the
 * direction they need and close it as soon as the stream is taken.
 */
package javax.microedition.io;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.util.Msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens connections from URLs of the form "scheme:rest". The protocol handler of a scheme is
 * the class com.ibm.oti.connection.&lt;scheme&gt;.Connection; it is given the rest of the URL
 * (e.g. "//host:80" for "socket://host:80") and returns the open connection.
 */
public class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	/**
	 * Cannot be instantiated; every call is static.
	 */
	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	/**
	 * Throws IllegalArgumentException for a bad mode or a URL without a scheme, and
	 * ConnectionNotFoundException when no handler exists for the scheme.
	 */
	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (mode != READ && mode != WRITE && mode != READ_WRITE) {
			throw new IllegalArgumentException(Msg.getString("K00de")); //$NON-NLS-1$
		}
		int colon = name.indexOf(':');
		// Rejects a name with no colon (-1) or one that starts with a colon (0), since either
		// gives an empty scheme.
		if (colon < 1) {
			throw new IllegalArgumentException(name);
		}
		String scheme = name.substring(0, colon).toLowerCase();
		Class handler;
		try {
			handler = Class.forName("com.ibm.oti.connection." + scheme + ".Connection"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ClassNotFoundException e) {
			throw new ConnectionNotFoundException(Msg.getString("K0002", scheme)); //$NON-NLS-1$
		}
		Object connection;
		try {
			// The handler needs a public no-argument constructor. Without one, or if the handler
			// is not a CreateConnection, the scheme counts as unsupported.
			connection = handler.newInstance();
		} catch (InstantiationException e) {
			throw new ConnectionNotFoundException(Msg.getString("K0003", handler)); //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			throw new ConnectionNotFoundException(Msg.getString("K0003", handler)); //$NON-NLS-1$
		}
		if (!(connection instanceof CreateConnection)) {
			throw new ConnectionNotFoundException(Msg.getString("K0003", handler)); //$NON-NLS-1$
		}
		return ((CreateConnection) connection).setParameters2(name.substring(colon + 1), mode, timeouts);
	}

	/**
	 * The stream shortcuts open the connection, open the stream and close the connection; the
	 * stream stays usable.
	 */
	public static InputStream openInputStream(String name) throws IOException {
		InputConnection connection = (InputConnection) open(name, READ);
		try {
			return connection.openInputStream();
		} finally {
			// Closes the connection even when opening the stream throws.
			connection.close();
		}
	}

	public static DataInputStream openDataInputStream(String name) throws IOException {
		return new DataInputStream(openInputStream(name));
	}

	public static OutputStream openOutputStream(String name) throws IOException {
		OutputConnection connection = (OutputConnection) open(name, WRITE);
		try {
			return connection.openOutputStream();
		} finally {
			connection.close();
		}
	}

	public static DataOutputStream openDataOutputStream(String name) throws IOException {
		return new DataOutputStream(openOutputStream(name));
	}
}
