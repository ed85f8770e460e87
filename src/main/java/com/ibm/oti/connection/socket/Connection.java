/*
 * Opens and serves an outbound TCP connection described by a Connector URL, handing host-less URLs
 * such as "//:5000" to the server socket connection class instead. setParameters2 checks the
 * socket permission, then the private setParameters overloads split off the ";name=value" options,
 * resolve the host, check and connect the socket natively, and register it with the
 * ResourceManager. The input and output streams share inputStatus, outputStatus, host and closed
 * with this object. close() sets host to null, and the socket is released by whichever of close()
 * or a stream close() runs last.
 */
package com.ibm.oti.connection.socket;

import com.ibm.oti.connection.ConnectionUtil;
import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.util.Msg;
import com.ibm.oti.util.NetworkActivityHook;
import com.ibm.oti.vm.VM;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Socket Connection class
 */
public class Connection extends Socket implements CreateConnection, SocketConnection {
	
    static final int DEFAULT_TIMEOUT = 8000;
    private static final int UNOPENED = 0;
    private static final int OPEN = 1;
    private static final int CLOSED = 2;
    
    private String host;
    private int remoteport;
    private byte[] remoteaddress;
    private int port = 0;
    /**
     * Compared against Connector.READ, WRITE and READ_WRITE to decide which streams may be opened.
     */
    private int access;
    private int timeout = 0;
    /**
     * Each stream status moves only from UNOPENED to OPEN to CLOSED, so each stream can be opened
     * at most once per connection.
     */
    private int inputStatus = UNOPENED; 
    private int outputStatus = UNOPENED;
    private boolean checkPermission = true;
    /**
     * Cached TCP_NODELAY value (1 or 0) that getSocketOption returns for DELAY when bit 4 of the
     * socket flags is set.
     */
    private int tcpNoDelay;
    
    public static boolean useJavaNet = true;
    /**
     * Guards ResourceManager.freeResource so that close() and the stream close() methods free the
     * resource only once between them.
     */
    private boolean closed = false;

/**
 * Leaves host null, so every accessor and stream opener throws until a connection has been set up.
 */
public Connection() {
    super();
    if (!VM.callerIsBootstrap()) {
        throw new SecurityException();
    }
}
/**
 * Creates a connection with the given access mode; an access mode of 0
 * disables the permission checks.
 */
public Connection(int access) {
	super();
    if (!VM.callerIsBootstrap()) {
        throw new SecurityException();
    }
    this.host = "";
    this.access = access;
    // Access 0 is treated as a privileged internal caller, so both the Connector.socket permission
    // check and the restricted-port check are skipped.
    if (access == 0) {
        checkPermission = false;
    }
}
/**
 * Creates and opens a socket connection to the specified URL
 * and returns a Connection object. A URL without a host is
 * handed to the server socket connection.
 */
public javax.microedition.io.Connection setParameters2(String url, int mode, boolean timeouts) throws IOException {
    if (!VM.callerIsBootstrap()) {
        throw new SecurityException();
    }

    // if the URL is a server specification, try to create a ServerSocket connection
    if (url.startsWith("//") && (url.length() == 2 || ((url.length() > 2) && (url.charAt(2) == ':' || url.charAt(2) == ';')))) {
        String socketClassName = "com.ibm.oti.connection.serversocket.Connection";
        Class socketClass = null;
        try {
            socketClass = Class.forName(socketClassName);
        }
        catch (ClassNotFoundException e) {
            throw new ConnectionNotFoundException(Msg.getString("K0002", "serversocket"));
        }

        boolean instantiation_error = false;
        CreateConnection socket = null;
        try {
            // The server class is loaded by name and created with its no-argument constructor;
            // either instantiation failure becomes a ConnectionNotFoundException.
            socket = (CreateConnection) socketClass.newInstance();
        }
        catch (InstantiationException e) {
            instantiation_error = true;
        }
        catch (IllegalAccessException e) {
            instantiation_error = true;
        }
        if (instantiation_error) {
            throw new ConnectionNotFoundException(Msg.getString("K0003", socketClass));
        }
        return socket.setParameters2(url, mode, timeouts);
    }
	else {
		// The permission check runs only when no manager bypass was requested and a
		// PermissionManager is installed; it precedes any parsing or network work.
		if (checkPermission && PermissionManager.getManager() != null) {
			PermissionManager.getManager().checkPermission("javax.microedition.io.Connector.socket"); //$NON-NLS-1$
		}
		
		setParameters(url, mode, timeouts);
		return this;
	}
}

/**
 * Splits the parameters off the URL and opens the connection.
 */
private void setParameters(String socketOptions, int accessMode, boolean timeOut) throws IOException {
    if (!VM.callerIsBootstrap()) {
        throw new SecurityException();
    }

	String[][] socketParms = ConnectionUtil.NO_PARAMETERS;
	// Everything after the first ';' is parsed as options. For example, "//h:9;so_timeout=5" gives
	// the address "//h:9" and one option pair.
	int pos = socketOptions.indexOf(';');
	if (pos != -1) {
		socketParms = ConnectionUtil.getParameters(socketOptions.substring(pos + 1));
		socketOptions = socketOptions.substring(0, pos);
	}
	
	setParameters(socketOptions, socketParms, accessMode, timeOut);
}

/**
 * Applies the socket parameters, resolves the host and connects.
 */
private void setParameters(String socketOptions, String[][] socketParms, int accessMode, boolean timeOut) throws IOException {
	int[] intParm = new int[1];
	boolean tcpnodelay_flag = false;
	boolean keepalive_flag = false;
	int soLinger = -1;
	int rcvbuf = 0, sndbuf = 0;
	
	for (int i = 0; i < socketParms.length; i++) {
		String socketParmName = socketParms[i][0];		
		// Names are lowercased in place so that option matching ignores case, while the error
		// message below reports the name as the caller wrote it.
		socketParms[i][0] = socketParms[i][0].toLowerCase();
		
		if (ConnectionUtil.intParam("so_timeout", socketParms[i], 1, intParm)) {
			timeout = intParm[0];
		} 
		else if (ConnectionUtil.intParam("so_linger", socketParms[i], 1, intParm)) {
			soLinger = intParm[0];
			// A so_linger value is clamped. For example, 70000 becomes 65535, and -1 keeps its
			// meaning of "not requested" for the code after connecting.
			if (soLinger > 65535) {
				soLinger = 65535;
			}
		}
        else if (socketParms[i][0].equals("tcp_nodelay")) {
            // Only "true" or "false" in any case are accepted; any other value is rejected rather
            // than treated as false.
            String temp = socketParms[i][1].toLowerCase();
            if (temp.equals("true")) {
                tcpnodelay_flag = true;
            }
            else if (!temp.equals("false")) {
                throw new IllegalArgumentException(Msg.getString("K00b5", socketParms[i][1]));
            }
        }
        else if (socketParms[i][0].equals("so_keepalive")) {
            String temp = socketParms[i][1].toLowerCase();
            if (temp.equals("true")) {
                keepalive_flag = true;
            }
            else if (!temp.equals("false")) {
                throw new IllegalArgumentException(Msg.getString("K00b5", socketParms[i][1]));
            }
        }
        else if (ConnectionUtil.intParam("so_rcvbuf", socketParms[i], 2, intParm)) {
            rcvbuf = intParm[0];
        }
        else if (ConnectionUtil.intParam("so_sndbuf", socketParms[i], 2, intParm)) {
            sndbuf = intParm[0];
        }
        else {
			throw new IllegalArgumentException(Msg.getString("K00a5", socketParmName));
		}
	}
    
    // A caller that asks for timeouts without giving so_timeout gets 8000, which read() later
    // passes to receiveStreamImpl.
    if (timeOut && timeout == 0) {
        timeout = DEFAULT_TIMEOUT;
    }

	host = socketOptions;
	access = accessMode;
	
	if (!host.startsWith("//")) {
		throw new IllegalArgumentException(Msg.getString("K01cc"));
	}
    
    int[] parsedPort = new int[1];
    // parseURL returns the host part and leaves the port in parsedPort[0].
    host = parseURL(socketOptions, parsedPort, true, false);
    int portNumber = parsedPort[0];
    
    if (checkPermission) {
        // Under restricted network access, raw sockets to ports 80, 8080 and 443 are refused
        // before any lookup or connect takes place.
        if (portNumber == 80 || portNumber == 8080 || portNumber == 443) {
            PermissionManager man = PermissionManager.getManager();
            if (man != null) {
                if (man.isNetworkAccessRestricted()) {
                    throw new SecurityException(Msg.getString("K043E", "socket", new Integer(portNumber)));
                }
            }
        }
    }
    
    byte[] ipad  = {0,0,0,0};
    try {
        ipad  = resolveHost(host);
	} catch (IOException e1) {
		// The lookup failure is reported with the host name and the cause's message.
		throw new ConnectionNotFoundException(Msg.getString("K01ce", host, e1.getMessage()));
	}
	
	// The resource slot is checked before connecting. Every path after this point ends in either
	// registerResource or failedCreation, so the count stays balanced.
	ResourceManager.getDefault().checkCreation(2);

	try {
        try {
            NetworkActivityHook.getListener().networkActivityStarted("CONNECT");
            // networkActivityComplete runs in the finally block, so every started CONNECT
            // notification is matched even when the connect fails.
            connectStreamImpl2(0, portNumber, ipad);
        }
        catch (ConnectionNotFoundException e) {
            throw new ConnectionNotFoundException(Msg.getString("K01cf", "(" + addressToString(ipad) + ") " + host + ":" + portNumber, e.getMessage()));
        }
        finally {NetworkActivityHook.getListener().networkActivityComplete("CONNECT");}

        // Options are applied only after connecting. Each uses the same option codes that
        // getSocketOption and setSocketOption map for RCVBUF, SNDBUF, LINGER, DELAY and KEEPALIVE,
        // and a zero buffer size or a linger of -1 means the option was not given.
        if (rcvbuf != 0) {
            setSocketOptionImpl(4098, rcvbuf);
        }
        if (sndbuf != 0) {
            setSocketOptionImpl(4097, sndbuf);
        }
        if (soLinger != -1) {
            setSocketOptionImpl(128, soLinger);
        }
        if (tcpnodelay_flag) {
            setSocketOptionImpl(1, 1);
            tcpNoDelay = 1;
        }
        if (keepalive_flag) {
            setSocketOptionImpl(8, 1);
        }
    }
    catch (IOException e) {
        // A failure while connecting or setting options gives back the reserved slot and closes
        // the socket before the exception is rethrown.
        ResourceManager.getDefault().failedCreation(2);
        socketClose();
        throw e;
    }

    socketOpen();
	ResourceManager.getDefault().registerResource(this, 2);
}

/**
 * Closes the connection to the specified SocketConnection.
 */
public void close() throws IOException {
	
	// close both input and output
	host = null;
	
	// don't close the socket if there is still an open stream
	// this will be closed by the open stream when it is closed
	if (this.inputStatus != OPEN && this.outputStatus != OPEN) {
		// close() can run more than once; only the first call that finds no open stream frees the
		// resource, while socketClose is called again each time.
		if (!closed) {
			closed = true;
			ResourceManager.getDefault().freeResource(this, 2);
		}
	    socketClose();
	}
}

public InputStream openInputStream() throws IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}

	if (access == Connector.READ || access == Connector.READ_WRITE) {
		if (this.inputStatus == UNOPENED) {
            this.inputStatus = OPEN;
			// The anonymous stream reads inputStatus, outputStatus, host and timeout from the
			// enclosing connection, so its behaviour follows the connection's current state.
			return new InputStream() {
				public int available() throws IOException {
					if (inputStatus == CLOSED) {
						throw new IOException(Msg.getString("K0059"));
					}
					return availableStreamImpl();
				}
				public void close() throws IOException {
					if (inputStatus != CLOSED) {
						inputStatus = CLOSED;
						// The socket is closed here only if close() has already cleared host and
						// the output stream is not open. Otherwise it is left for whichever closes
						// last.
						if (outputStatus != OPEN && host == null) {
							closed = true;
							ResourceManager.getDefault().freeResource(Connection.this, 2);
                            socketClose();
						}
					}
				}
				public int read(byte[] buf, int offset, int size) throws IOException {
					if (inputStatus == CLOSED) {
						throw new IOException(Msg.getString("K0059"));	//$NON-NLS-1$
					} else {
						if (buf == null) {
	                        throw new IOException(Msg.getString("K0047"));
						}
						// A zero-length read returns 0 before the bounds are checked, so even an
						// out-of-range offset is accepted when size is 0.
						if (size == 0) {
                            return 0;
                        }
                        // Rejects ranges that overrun the buffer. For example, with a buffer of
                        // length 10, offset 8 and size 3, only 2 bytes remain, so an exception is
                        // thrown.
                        if ( (offset < 0 ) || (size < 0 ) || (offset >= buf.length) || ( buf.length - offset < size) ) {
							throw new ArrayIndexOutOfBoundsException(Msg.getString("K002f"));
						}
                        
                        NetworkActivityHook.getListener().networkActivityStarted("READ");
                        try {
                            return receiveStreamImpl(buf, offset, size, timeout);
                        }
                        finally {NetworkActivityHook.getListener().networkActivityComplete("READ");}
					}
				}
				public int read() throws IOException {
					byte[] buf = new byte[1];
					int val = read(buf, 0, 1);
                    if (-1 == val) {
                        return val;
                    }					
					// Masking turns the signed byte into 0..255, so a byte -1 is returned as 255
					// and cannot be mistaken for the end-of-stream value -1.
					return buf[0] & 0xff;
				}
			};
		} else {
            throw new IOException(Msg.getString("K0192")); //$NON-NLS-1$
		}
	} else {
		throw new IOException(Msg.getString("K00a9")); //$NON-NLS-1$
	}
}

public OutputStream openOutputStream() throws IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}
	if (access == Connector.WRITE || access == Connector.READ_WRITE) {
		if (this.outputStatus == UNOPENED) {
            this.outputStatus = OPEN;
			return new OutputStream() {
				public void close() throws IOException {
					if (outputStatus != CLOSED) {
                        // The output side is shut down unless bit 8 of the socket flags is set and
                        // the linger option reads nonzero; the stream is marked CLOSED either way.
                        if ((com.ibm.oti.net.SocketHelper.getSocketFlags() & 8) == 0 || getSocketOptionImpl(128) == 0) {
                            shutdownSideImpl(false);
                        }
						outputStatus = CLOSED;
						if (inputStatus != OPEN && host == null) {
							closed = true;
							ResourceManager.getDefault().freeResource(Connection.this, 2);
                            socketClose();
						}
					}
				}
				public void write(int val) throws IOException {
					byte[] values = new byte[1];
					values[0] = (byte)val;
					write(values, 0, 1);
				}
				public void write(byte[] buf, int offset, int count) throws IOException {
					if (outputStatus == CLOSED) {
						throw new IOException(Msg.getString("K0059"));	//$NON-NLS-1$
					} else {
						if (buf == null) {
							throw new NullPointerException();
						}
						if (count == 0) {
                            return;
                        }
                        // The same bounds rule as read, applied after the zero-count shortcut.
                        if ( (offset < 0 ) || (count < 0 ) || (offset >= buf.length) || ( buf.length - offset < count) ) {
                            throw new ArrayIndexOutOfBoundsException(Msg.getString("K002f"));
                        }
                        
                        NetworkActivityHook.getListener().networkActivityStarted("WRITE");
                        try {
                            sendStreamImpl(buf, offset, count);
                        }
                        finally {NetworkActivityHook.getListener().networkActivityComplete("WRITE");}
					}
				}
			};
		} else {
            throw new IOException(Msg.getString("K0192")); //$NON-NLS-1$
		}
	} else {
		throw new IOException(Msg.getString("K00aa")); //$NON-NLS-1$
	}
}
public DataInputStream openDataInputStream() throws IOException {
	return new DataInputStream(openInputStream());
}
public DataOutputStream openDataOutputStream() throws IOException {
	return new DataOutputStream(openOutputStream());
}

native void connectStreamImpl2(int localPort, int remotePort, byte[] remoteAddr) throws IOException;
native int receiveStreamImpl(byte [] data, int offset, int length, int timeout) throws IOException;
native int sendStreamImpl(byte [] data, int offset, int length) throws IOException;
native int availableStreamImpl() throws IOException;

public String getLocalAddress() throws IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}
	return addressToString(address);
}

public int getLocalPort() throws IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}
	return localport;
}

public String getAddress() throws IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}
    
   	// Reports remoteaddress and remoteport as stored in this object.
   	return addressToString(remoteaddress);
}

public int getPort() throws IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}
   	return remoteport;
}

public int getSocketOption(byte option) throws IllegalArgumentException, IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}

	try {
		switch(option) {
		case KEEPALIVE:
			return getSocketOptionImpl(8);
		case LINGER:
			return getSocketOptionImpl(128);
		case RCVBUF:
			return getSocketOptionImpl(4098);
		case SNDBUF:
			return getSocketOptionImpl(4097);
		case DELAY: {
                // The native option code 1 holds the inverse of DELAY. A native value of 0 is
                // reported as 1 and any other value as 0, unless bit 4 of the socket flags selects
                // the cached tcpNoDelay.
                int i = (getSocketOptionImpl(1) == 0 ? 1 : 0);
                if ((com.ibm.oti.net.SocketHelper.getSocketFlags() & 4) != 0) {
                    i = tcpNoDelay;
                }
                return i;
		    }
		default:
			// The IllegalArgumentException for an unknown option escapes, because the catch below
			// handles only IOException.
			throw new IllegalArgumentException(Msg.getString("K01c8"));
		}
	} catch (IOException e) {
        // A native failure is reported as -1 instead of an exception.
        return -1;
	}
}
public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
	if (host == null) {
        throw new IOException(Msg.getString("K00ac"));
	}
	// Negative values are rejected before the option itself is checked, so a negative value with
	// an unknown option throws the value error.
	if(value < 0) {
        throw new IllegalArgumentException(Msg.getString("K01c9")); //$NON-NLS-1$
	}
	try {
    	switch(option) {
    	case KEEPALIVE:
    		setSocketOptionImpl(8, value);
    		break;
    	case LINGER:
    		setSocketOptionImpl(128, value);
    		break;
    	case RCVBUF:
    		setSocketOptionImpl(4098, value);
    		break;
    	case SNDBUF:
    		setSocketOptionImpl(4097, value);
    		break;
    	case DELAY:
    		// DELAY is stored inverted for the native call. For example, value 0 sets code 1 to 1
    		// and caches tcpNoDelay as 0, and any positive value sets code 1 to 0 and caches 1.
    		setSocketOptionImpl(1, value == 0?1:0);
    		tcpNoDelay = (value == 0 ? 0 : 1); 
    		break;
    	default: 
    		throw new IllegalArgumentException(Msg.getString("K01c8")); //$NON-NLS-1$
    	}
	} catch (IOException e) {
	}
}

private native int shutdownSideImpl(boolean in) throws IOException;

public int getTimeout() {
	return timeout;
}

/**
 * forceFree marks the connection closed and closes the socket without freeing the ResourceManager
 * entry or changing either stream status.
 */
public void forceFree() {
	host = null;
    socketClose();
}
}
