/*
 * Represents one RTSP message exchange over an RtspConnection, either an outgoing request or an
 * incoming request being answered. A bit-flag state gates the calls. An outgoing request starts in
 * STATE_TX, send moves it to STATE_RX and receive moves it to STATE_DONE. An incoming request
 * starts in STATE_RX, receive moves it to STATE_TX, and its reply send, which echoes the CSeq,
 * moves it to STATE_DONE. receive blocks on this object until the connection's reader thread
 * stores rxHeaders and notifies.
 */
package com.ibm.media.rtsp;

import com.ibm.media.util.Set;
import com.ibm.media.util.Utils;

import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.io.Connection;

public class RtspCommand implements Connection {
	/* RTSP methods */
	protected static final int METHOD_INVALID = -1;
	protected static final int METHOD_ANNOUNCE = 0;
	protected static final int METHOD_DESCRIBE = 1;
	protected static final int METHOD_OPTIONS = 2;
	protected static final int METHOD_PAUSE = 3;
	protected static final int METHOD_PLAY = 4;
	protected static final int METHOD_RECORD = 5;
	protected static final int METHOD_REDIRECT = 6;
	protected static final int METHOD_SETUP = 7;
	protected static final int METHOD_GET_PARAMETER = 8;
	protected static final int METHOD_SET_PARAMETER = 9;
	protected static final int METHOD_TEARDOWN = 10;
	/**
	 * Array positions equal the METHOD_ constants, so a constant indexes its name and
	 * getMethod(String) returns the constant.
	 */
	protected static final String[] METHOD_NAMES = new String[] {
		"ANNOUNCE",
		"DESCRIBE",
		"OPTIONS",
		"PAUSE",
		"PLAY",
		"RECORD",
		"REDIRECT",
		"SETUP",
		"GET_PARAMETER",
		"SET_PARAMETER",
		"TEARDOWN"
	};

	/* RTSP states */
	private static final int STATE_TX		= 1;						// outgoing headers are editable
	private static final int STATE_RX		= 1 << 1;					// incoming headers are available
	private static final int STATE_DONE		= 1 << 2;					// ready for next command
	private static final int STATE_CLOSE	= 1 << 3;					// connection is closed

	protected int method;
	protected String requestURI;
	public Set txHeaders;						// outgoing headers
	public Set rxHeaders;						// incoming headers
	protected String reason;					// reason phase (responses only)
	protected int status;						// status code (responses only)
	protected byte[] buffer;					// message body (optional)

	private boolean isRx;						// true if this is an incoming message
	private int state;							// current request state
	private RtspConnection connection;			// reference to the enclosing connection (null when closed)

	/**
	 * The match is exact and case-sensitive, so an unknown name such as play returns -1, the value
	 * of METHOD_INVALID.
	 */
	protected static int getMethod(final String method) {
		for(int i = METHOD_NAMES.length - 1; i >= 0; --i) {
			if(METHOD_NAMES[i].equals(method)) {
				return i;
			}
		}
		return -1;
	}

	public RtspCommand(final boolean isRx, final int method, final RtspConnection connection) {
		this.txHeaders = new Set();
		this.isRx = isRx;
		this.method = method;
		this.connection = connection;
		state = isRx ? STATE_RX : STATE_TX;
	}

	public String getMethod() {
		return METHOD_NAMES[method];
	}

	/**
	 * States are bit flags, so a caller could accept several by OR-ing them together. Every check
	 * fails once close has set STATE_CLOSE.
	 */
	protected void checkState(int requiredState) throws IOException {
		if((requiredState & state) == 0) {
			throw new RtspException(RtspException.INVALID_STATE);
		}
	}

	public synchronized void send(byte[] data, int off, int len) throws IOException, RtspException {
		checkState(STATE_TX);
		// override state and fill in some headers as needed
		if(isRx) {
			txHeaders.copy(rxHeaders, "CSeq");
		} else {
			// For requests, sendCommand blocks until the previous outgoing command has its
			// response and then adds the next CSeq header. This must happen before the headers are
			// printed.
			connection.sendCommand(this);
		}
		if(null != data) {
			txHeaders.add("Content-Length", Integer.toString(len), true, false);
		}
		// format and send the RTSP headers
		PrintStream out = new PrintStream(connection.out);
		// Example: status 200 with reason OK prints RTSP/1.0 200 OK, while a request prints a line
		// such as OPTIONS followed by the URI and RTSP/1.0.
		if(isRx) {
			out.print("RTSP/1.0 ");
			out.print(status);
			out.print(' ');
			if(null == reason) {
				out.print(' ');
			} else {
				out.print(reason);
			}
			out.print("\r\n");
		} else {
			out.print(getMethod());
			out.print(' ');
			out.print(requestURI);
			out.print(" RTSP/1.0\r\n");
		}
		for(int i = 0; i < txHeaders.count; ++i) {
			out.print(txHeaders.names[i]);
			out.print(": ");
			out.print(txHeaders.values[i]);
			out.print("\r\n");
		}
		out.print("\r\n");
		if(null != data) {
			connection.out.write(data, off, len);
		}

		// set state to rx for sent requests, and done for received responses
		state = isRx ? STATE_DONE : STATE_RX;
	}

	public synchronized byte[] receive() throws IOException, RtspException {
		checkState(STATE_RX);
		// An interrupt is printed and the wait resumes, so this returns only once rxHeaders is
		// set. The body is handed over once and the field is cleared.
		while(null == rxHeaders) {
			try {
				wait();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		byte[] data = buffer;
		buffer = null;
		state = isRx ? STATE_TX : STATE_DONE;
		return data;
	}

	public void close() throws IOException {
		state = STATE_CLOSE;
		connection = null;
		txHeaders = null;
		rxHeaders = null;
	}

	public void setRequestURI(String uri) throws RtspException {
		if(isRx) {
			throw new RtspException(RtspException.INVALID_STATE);
		}
		requestURI = uri;
	}

	public String getRequestURI() {
		return requestURI;
	}

	protected void setStatusCode(int status) {
		this.status = status;
		reason = Utils.getReasonPhrase(status);
	}

	public String getReasonPhrase() {
		return reason;
	}

	public int getStatusCode() {
		return status;
	}
}
