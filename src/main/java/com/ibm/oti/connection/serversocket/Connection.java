package com.ibm.oti.connection.serversocket;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.connection.socket.Socket;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.util.Msg;
import com.ibm.oti.vm.VM;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * Server socket connection, "socket://:port" (any free port when the port is absent), as the
 * socket handler hands it on; acceptAndOpen waits for a client and gives its socket connection.
 */
public class Connection extends Socket implements CreateConnection, ServerSocketConnection {

	private boolean fOpen;

	public Connection() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
	}

	public javax.microedition.io.Connection setParameters2(String url, int mode, boolean timeouts) throws IOException {
		if (PermissionManager.getManager() != null) {
			PermissionManager.getManager().checkPermission("javax.microedition.io.Connector.serversocket"); //$NON-NLS-1$
		}
		int[] port = new int[1];
		// With server true the host must be empty, and needPort false lets a URL with no ':' at
		// all, plain "//", give port 0.
		parseURL(url, port, false, true);
		ResourceManager.getDefault().checkCreation(ResourceManager.RESOURCE_SERVERSOCKET);
		try {
			listenStreamImpl(port[0]);
		} catch (IOException e) {
			// A failed listen is reported to the manager as a failed creation, and any native
			// socket the attempt left is closed before the exception goes on.
			ResourceManager.getDefault().failedCreation(ResourceManager.RESOURCE_SERVERSOCKET);
			socketClose();
			throw e;
		}
		// socketOpen reads the bound address and port, so getLocalPort gives the real port even
		// when 0 was asked for.
		socketOpen();
		fOpen = true;
		ResourceManager.getDefault().registerResource(this, ResourceManager.RESOURCE_SERVERSOCKET);
		return this;
	}

	/**
	 * The client's connection can be read and written, and is counted as a socket resource.
	 */
	public StreamConnection acceptAndOpen() throws IOException {
		if (!fOpen) {
			throw new IOException(Msg.getString("K00ac")); //$NON-NLS-1$
		}
		// The client object exists, readable and writable, before accept, so acceptStreamImpl can
		// fill in its native socket and remote address.
		com.ibm.oti.connection.socket.Connection client = new com.ibm.oti.connection.socket.Connection(Connector.READ_WRITE);
		ResourceManager.getDefault().checkCreation(ResourceManager.RESOURCE_SOCKET);
		try {
			acceptStreamImpl(client);
		} catch (IOException e) {
			ResourceManager.getDefault().failedCreation(ResourceManager.RESOURCE_SOCKET);
			throw e;
		}
		client.socketOpen();
		ResourceManager.getDefault().registerResource(client, ResourceManager.RESOURCE_SOCKET);
		return client;
	}

	public String getLocalAddress() throws IOException {
		if (!fOpen) {
			throw new IOException(Msg.getString("K00ac")); //$NON-NLS-1$
		}
		return addressToString(address);
	}

	public int getLocalPort() throws IOException {
		if (!fOpen) {
			throw new IOException(Msg.getString("K00ac")); //$NON-NLS-1$
		}
		return localport;
	}

	public synchronized void close() throws IOException {
		if (fOpen) {
			fOpen = false;
			// The manager is told only once, guarded by fOpen, while socketClose runs on every
			// call.
			ResourceManager.getDefault().freeResource(this, ResourceManager.RESOURCE_SERVERSOCKET);
		}
		socketClose();
	}

	public void forceFree() {
		// Unlike close, this leaves the ResourceManager's count untouched.
		fOpen = false;
		socketClose();
	}

	/** Listens on the loopback interface at the port (0: any free port). */
	private native void listenStreamImpl(int port) throws IOException;

	/** Waits for a client and gives its native socket and remote address to client. */
	private native void acceptStreamImpl(Socket client) throws IOException;
}
