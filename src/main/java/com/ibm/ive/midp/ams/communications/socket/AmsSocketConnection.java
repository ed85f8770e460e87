/*
 * Wraps a MIDP stream socket as an IConnection so the AMS request code can read and write data
 * streams without knowing the transport. A connection is either dialed out to a host and port
 * through the Generic Connection Framework, or adopted from a server socket that has already
 * accepted a client, as SocketConnectionSource does. Callers open the data streams they need and
 * call close when done, which closes the underlying connection.
 */
package com.ibm.ive.midp.ams.communications.socket;

import com.ibm.ive.midp.ams.communications.IConnection;
import com.ibm.ive.midp.ams.util.PermissionUtil;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public class AmsSocketConnection implements IConnection {

    private final static String DEFAULT_HOST = "localhost";
    StreamConnection fConnection;
    
    /**
     * Connects to this machine on the AMS request port, the same port SocketConnectionSource
     * listens on.
     */
    public AmsSocketConnection() {
        this(DEFAULT_HOST, SocketConnectionSource.AMS_SOCKET_REQUEST_SERVER_PORT);
    }

    public AmsSocketConnection(String host) {
        this(host, SocketConnectionSource.AMS_SOCKET_REQUEST_SERVER_PORT);
    }

    public AmsSocketConnection(String host, int port) {
        // Open the connection without permission checks, then restore the manager
        PermissionManager saveManager = PermissionManager.getManager();
        // The permission manager is cleared only while Connector.open runs, and the finally block
        // puts it back whether the open succeeds or fails.
        PermissionUtil.setPermissionManager(null);
        try {
            fConnection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
        } catch (Exception e) {
            throw new RuntimeException("SocketRequestDispatcher error opening connection to: " 
                    + host + ":" + port + ": " + e);
        } finally {
            PermissionUtil.setPermissionManager(saveManager);
        }
    }

    /**
     * Takes over a connection that has already been accepted; no connect or permission handling
     * happens here.
     */
    public AmsSocketConnection(StreamConnection serverConnection) {
        fConnection = serverConnection;
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.communications.IConnection#openDataInputStream()
     */
    public DataInputStream openDataInputStream() throws IOException {
        return ((InputConnection) fConnection).openDataInputStream();
    }


    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.communications.IConnection#openDataOutputStream()
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        return ((OutputConnection) fConnection).openDataOutputStream();
    }


    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.communications.IConnection#close()
     */
    public void close() throws IOException {
        ((Connection) fConnection).close();
    }
}
