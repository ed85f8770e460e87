/*
 * Adapts the JDK's HttpURLConnection to the HttpConnection interface. setParameters2 checks the
 * http permission, builds the URL, and turns off redirects and sets timeouts. The request setters
 * and getters go through connection(), which refuses once the connection is closed. The stream
 * openers also check the access mode. Opening either stream marks the connection so that close no
 * longer disconnects it.
 */
package com.ibm.oti.connection.http;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.connection.DataConnection;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.util.Msg;
import com.ibm.oti.vm.VM;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP connection, "http://host[:port]/path", carried by the JDK's HttpURLConnection.
 * Redirects are not followed: the caller sees them. Closing the connection leaves an open
 * stream usable.
 */
public class Connection extends DataConnection implements CreateConnection, HttpConnection {

	/** Connect and read timeout when timeouts are asked for. */
	static final int DEFAULT_TIMEOUT = 8000;

	private String fUrl;
	private int fAccess;
	private HttpURLConnection fConnection;
	private boolean fClosed;
	private boolean fStreamOpened;

	public Connection() {
		// An instance is made only when VM.callerIsBootstrap answers true; any other caller gets
		// SecurityException.
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
	}

	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeouts) throws IOException {
		if (PermissionManager.getManager() != null) {
			PermissionManager.getManager().checkPermission("javax.microedition.io.Connector.http"); //$NON-NLS-1$
		}
		fUrl = "http:" + spec; //$NON-NLS-1$
		fAccess = access;
		try {
			fConnection = (HttpURLConnection) new URL(fUrl).openConnection();
		} catch (MalformedURLException e) {
			// A malformed URL is reported as IllegalArgumentException, not as IOException.
			throw new IllegalArgumentException(e.getMessage());
		}
		fConnection.setInstanceFollowRedirects(false);
		if (timeouts) {
			fConnection.setConnectTimeout(DEFAULT_TIMEOUT);
			fConnection.setReadTimeout(DEFAULT_TIMEOUT);
		}
		return this;
	}

	private HttpURLConnection connection() throws IOException {
		if (fClosed) {
			throw new IOException(Msg.getString("K00ac")); //$NON-NLS-1$
		}
		return fConnection;
	}

	public String getURL() {
		return fUrl;
	}

	public String getRequestMethod() {
		// Unlike the request setters, this does not check fClosed, so it still answers after
		// close; the same holds for getURL and getLength.
		return fConnection.getRequestMethod();
	}

	public void setRequestMethod(String method) throws IOException {
		connection().setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		try {
			connection().setRequestProperty(key, value);
		} catch (IllegalStateException e) {
			// HttpURLConnection throws IllegalStateException once connected; it is turned into the
			// IOException that this interface declares.
			throw new IOException(e.getMessage());
		}
	}

	public int getResponseCode() throws IOException {
		return connection().getResponseCode();
	}

	public String getHeaderField(String name) throws IOException {
		return connection().getHeaderField(name);
	}

	public long getLength() {
		return fConnection.getContentLengthLong();
	}

	public InputStream openInputStream() throws IOException {
		if (fAccess != Connector.READ && fAccess != Connector.READ_WRITE) {
			throw new IOException(Msg.getString("K00a9")); //$NON-NLS-1$
		}
		HttpURLConnection connection = connection();
		InputStream in;
		// A response with an error status makes getInputStream throw. The error stream then
		// supplies the body, and the exception is rethrown only when there is no error stream.
		try {
			in = connection.getInputStream();
		} catch (IOException e) {
			in = connection.getErrorStream();
			if (in == null) {
				throw e;
			}
		}
		fStreamOpened = true;
		return in;
	}

	/**
	 * The request body; closing the stream sends the request.
	 */
	public OutputStream openOutputStream() throws IOException {
		if (fAccess != Connector.WRITE && fAccess != Connector.READ_WRITE) {
			throw new IOException(Msg.getString("K00aa")); //$NON-NLS-1$
		}
		connection().setDoOutput(true);
		fStreamOpened = true;
		// Array writes go straight to the underlying stream, because FilterOutputStream's own
		// array write passes the bytes on one at a time.
		return new FilterOutputStream(fConnection.getOutputStream()) {
			public void write(byte[] buffer, int offset, int length) throws IOException {
				out.write(buffer, offset, length);
			}

			public void close() throws IOException {
				super.close();
				// Asking for the response code completes the request, so closing the body stream
				// sends it even if the caller never reads the response.
				fConnection.getResponseCode();
			}
		};
	}

	public void close() throws IOException {
		// Disconnecting would break a stream the caller still holds, so only a connection that
		// never opened one is disconnected; a repeated close does nothing more.
		if (!fClosed && !fStreamOpened) {
			fConnection.disconnect();
		}
		fClosed = true;
	}
}
