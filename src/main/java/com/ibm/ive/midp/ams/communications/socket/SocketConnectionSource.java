/*
 * Listens on a server socket and turns each accepted client into an AmsSocketConnection, giving
 * the connection listener a source of incoming IConnections. One instance owns one server socket:
 * acceptAndOpen can be called repeatedly, and close releases the socket.
 */
package com.ibm.ive.midp.ams.communications.socket;

import com.ibm.ive.midp.ams.communications.IConnection;
import com.ibm.ive.midp.ams.communications.IConnectionSource;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class SocketConnectionSource implements IConnectionSource {
    private ServerSocketConnection fServerSocket;
    /**
     * This fixed port is shared by the listening side and by AmsSocketConnection's default client
     * constructors, so both ends meet on it.
     */
    public static final int AMS_SOCKET_REQUEST_SERVER_PORT = 9095;

    public SocketConnectionSource() throws IOException {
        fServerSocket = (ServerSocketConnection) Connector.open("socket://");
    }
    
    public SocketConnectionSource(int port) throws IOException {
        fServerSocket = (ServerSocketConnection) Connector.open("socket://:" + port);
    }


    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.communications.IConnectionSource#acceptAndOpen()
     */
    public IConnection acceptAndOpen() throws IOException {
        // Blocks until a client connects. Each accepted socket becomes its own connection,
        // separate from the listening socket.
        StreamConnection serverConnection = (StreamConnection) ((StreamConnectionNotifier) fServerSocket).acceptAndOpen();
        return new AmsSocketConnection(serverConnection);
    }
    
    public void close() throws IOException {
        // The null check and reset make a second close do nothing; after the first close the field
        // is null.
        if (fServerSocket != null) {
            ((Connection) fServerSocket).close();
            fServerSocket = null;
        }
    }

}
