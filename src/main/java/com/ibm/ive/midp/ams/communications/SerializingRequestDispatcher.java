/*
 * Carries requests in both directions over one IConnection as frames that each start with a
 * command int. The constructor starts a reader thread. Its run loop reads each command int and
 * passes it to handleNotification, which does one of four things: hands a newly read request to
 * the request server, completes a pending request from its reply, posts a show-UI or shutdown
 * request, or launches a suite. Outgoing requests are stored by ID in fRequests before they are
 * written, so the later reply frame can find them. Requests still pending when the loop ends are
 * completed with result 1. Both streams are opened lazily, once, and shared by the reader and the
 * writers.
 */
package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.core.IRequestServer;
import com.ibm.ive.midp.ams.core.ISerializableRequest;
import com.ibm.ive.midp.ams.core.RequestDispatcher;
import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.requests.ShowUiRequest;
import com.ibm.ive.midp.ams.server.requests.ShutdownRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SerializingRequestDispatcher extends RequestDispatcher implements Runnable {
	protected IConnection fConnection;
	private DataInputStream fDataInputStream;
	private DataOutputStream fDataOutputStream;

	private IRequestServer fRequestServer;

	/**
	 * Pending outgoing requests keyed by Integer ID. sendRequest adds them, a "request finished"
	 * frame removes them, and the end of run drains whatever is left.
	 */
	private Hashtable fRequests = new Hashtable(5);

	/**
	 * Set by close and checked only by sendRequest, which then throws instead of writing.
	 */
	private boolean fClosed = false;

	public SerializingRequestDispatcher(IExecutionContext context, IConnection connection) {
		super();
		fConnection = connection;
		fRequestServer = context.getRequestServer();
		this.initialize(context);
		// The thread is started last so the connection and request server are already set when run
		// begins reading.
		new Thread(this).start();
	}

	/**
	 * This methods handles requests over this connection.  
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			DataInputStream dis = getDataInputStream();

			// Loops until reading or handling fails; any exception leaves the loop, and the
			// finally block then runs.
			while (true) {

				handleNotification(dis.readInt());
			}
		} catch (EOFException eof) {
			// this is used to signal the end of communication
			return;
		} catch (InterruptedIOException iio) {
			// this is used to signal the end of communication
			return;
		} catch (IOException e) {
		} catch (Exception e) {
			// Other failures, such as the IllegalStateException thrown from handleNotification,
			// are printed before the finally block runs.
			e.printStackTrace();
			return;
		} finally {
			/* Make sure to notify outstanding requests that this dispatcher has
			   gone away. */
			close();
			// Wakes every request still waiting for a reply by giving it result 1 and notifying
			// it, so no caller waits forever once the loop has ended.
			Enumeration e = fRequests.elements();
			while (e.hasMoreElements()) {
				ISerializableRequest request = (ISerializableRequest)e.nextElement();
				request.setResult(1);
				request.notifyCompleted();
			}
		}
	}

	/**
	 * Opened once and cached. IpcConnection throws if a stream is opened twice, so every reader
	 * and writer must go through these synchronized getters.
	 */
	public synchronized DataInputStream getDataInputStream() throws IOException {
		if(fDataInputStream == null)
			fDataInputStream = fConnection.openDataInputStream();
		return fDataInputStream;
	}

	public synchronized DataOutputStream getDataOutputStream() throws IOException {
		if(fDataOutputStream == null) 
			fDataOutputStream = fConnection.openDataOutputStream();
		return fDataOutputStream;
	}
	
	void handleLaunchRequest() throws IOException {
		DataInputStream dis = getDataInputStream();
		// A single length byte comes before the UTF-8 argument, which is expected in the form
		// key=vendor,name.
		int len = dis.readByte();
		byte[] bytes = new byte[len];
		dis.readFully(bytes);
		String arg = new String(bytes, 0, bytes.length, "UTF-8"); 
		int loc = arg.indexOf('=');
		// check to make sure that we got an arg and that there's something 
		// after the '='
		if (loc == -1 || (loc + 1) == arg.length()) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.invalidSuiteArg", arg));
			return;
		}
		// Only the first comma splits, so "k=V,N,2" gives vendor "V" and name "N,2".
		String value = arg.substring(loc + 1);
		loc = value.indexOf(',');
		// check that we got a comma and there's something after it
		if (loc == -1 || (loc + 1) == value.length()) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.invalidSuiteArg", value));
			return;
		}
		String vendor = value.substring(0, loc);
		String name = value.substring(loc + 1);
		MidletSuiteInfo msi = MidletStorage.get(vendor, name);
		if (msi == null) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.suiteNotInstalled"));
			return;
		}
		MidletSuiteLauncher.getDefault().launchMidletSuite(msi, null, null);
	}

	void handleNotification(int cmd) throws IOException {
		switch (cmd) {
			case 16909056 : // new serializable request
				// The request body follows the command int and is read from the same stream before
				// it is dispatched with this dispatcher as the reply channel.
				ISerializableRequest request = SerializableRequest.readNextRequest(getDataInputStream());
				if (fRequestServer != null) {
					fRequestServer.handleRequest(request, this);
				} else {
					throw new IllegalStateException(new StringBuffer().append(getClass().getName()).append(" told to handle a new request without having a request server set: ").append(request).toString());
				}
				break;
			case 16909057 : // request finished
				DataInputStream dis = getDataInputStream();
				// The ID names a request this side sent. After removing it from the table, the
				// request reads its result fields from the rest of the frame, and only then are
				// its waiters woken.
				int requestID = dis.readInt();
				ISerializableRequest request2 = removeRequest(requestID);
				if (request2 != null) {
					request2.readRequest(dis);
					request2.notifyCompleted();
				} else {
					System.out.println(new StringBuffer("Warning: ").append(getClass().getName()).append(" got 'request finished' for non-existent request with ID: ").append(requestID).toString());
					return;
				}
				break;
			case 16909058 : // show UI
				// Show UI and shutdown carry no body; each becomes a fresh request object handed
				// to the request server.
				fRequestServer.handleRequest(new ShowUiRequest(), this);
				break;
			case 16909059 : // shutdown
				fRequestServer.handleRequest(new ShutdownRequest(), this);
				break;
			case 16909060 : // launch a suite
				handleLaunchRequest();
				break;
			default :
				System.out.println(new StringBuffer("Warning: ").append(getClass().getName()).append(" got unknown notification type: ").append(cmd).append(" connection: ").append(fConnection).toString());
				break;
		}

	}

	/**
	 * Answers a request that arrived through handleNotification. It writes the finished code, the
	 * request ID and the request payload, which is the layout the peer's "request finished" case
	 * reads back.
	 */
	public synchronized void sendRequestFinished(IRequest request) {
		ISerializableRequest serializableRequest;
		try {
			serializableRequest = (ISerializableRequest) request;
		} catch (ClassCastException cce) {
			// Only ISerializableRequest can be written, so other requests are rejected before any
			// bytes are sent.
			throw new IllegalArgumentException("Attempt to send a non-serializable request over serializing connection.");
		}
		try {
			DataOutputStream dos = getDataOutputStream();
			dos.writeInt(16909057);
			dos.writeInt(serializableRequest.getSerializableRequestID());
			serializableRequest.writeRequest(dos);
			dos.flush();
		} catch (IOException ioe) {
			// As in sendRequest: what was written of the frame would put the peer out of step.
			close();
		}
	}

	public synchronized void sendRequest(IRequest request) {
		if (fClosed) {
			throw new RuntimeException(new StringBuffer("Attempt to call sendRequest on a closed dispatcher: ").append(request).toString());
		}

		ISerializableRequest serializableRequest;
		try {
			serializableRequest = (ISerializableRequest) request;
		} catch (ClassCastException cce) {
			throw new RuntimeException("Attempt to send a non-serializable request over a serial connection.");
		}
		try {
			// Registered before writing so that a reply read by the reader thread right after the
			// flush already finds it in fRequests.
			addRequest(serializableRequest);
			DataOutputStream dos = getDataOutputStream();
			dos.writeInt(16909056);
			serializableRequest.writeRequest(dos);
			dos.flush();
		} catch (IOException e) {
			// Closing sets fClosed, so later sendRequest calls fail at once. The caller gets an
			// unchecked exception naming the request and the connection.
			close();
			throw new RuntimeException(new StringBuffer().append(this.getClass().getName()).append(" sendRequest failed: ").append(request).append(" - ").append(fConnection).toString());
		}
	}

	private void addRequest(ISerializableRequest request) {
		// The int ID is wrapped in an Integer because Hashtable stores only objects; a second
		// request with the same ID replaces the first one.
		fRequests.put(new Integer(request.getSerializableRequestID()), request);
	}

	private ISerializableRequest removeRequest(int requestId) {
		return (ISerializableRequest) fRequests.remove(new Integer(requestId));
	}

	/**
	 * Each close error is ignored so the remaining resources still get closed. fConnection is
	 * cleared only when its own close succeeds, so a later call tries it again.
	 */
	public synchronized void close() {
		fClosed = true;
		if (fDataInputStream != null) {
			try {
				fDataInputStream.close();
			} catch (IOException e) {
			}
		}
		if (fDataOutputStream != null) {
			try {
				fDataOutputStream.close();
			} catch (IOException e) {
			}
		}
		if (fConnection != null) {
			try {
				/* Close the connection. */
				fConnection.close();
				fConnection = null;
			} catch (IOException e) {
			}
		}
	}
}
