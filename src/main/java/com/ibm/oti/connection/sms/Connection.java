/*
 * Opens, sends on and receives from SMS message connections, with the radio work done by native
 * methods and incoming messages held in per-port queues. setParameters parses the address, and
 * "//:port" makes a server connection. A server connection reserves its port in a static table,
 * registers itself and a PortList in two static tables keyed by the port string, and starts reader
 * threads that fill that PortList for receive() or a listener thread. A client connection only
 * sends, after parsing each message's address and port. close() reverses the server set-up, and
 * the shared text reader is stopped only when no reserved ports remain.
 */
package com.ibm.oti.connection.sms;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.connection.DataConnection;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.StreamConnection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connection extends DataConnection implements
	CreateConnection, MessageConnection, StreamConnection {

	/**
	 * Native socket handle passed as the first argument of sendTextImpl and sendBinaryImpl.
	 */
	private int osHandle;
	/**
	 * Destination port of the message most recently sent, taken from its address by parsePort; -1
	 * when the address has no port.
	 */
	private int receiverPort;
	/**
	 * Local port of a server connection, parsed from "//:port"; its decimal string is the key into
	 * msgQueue and objectList.
	 */
	private int iServerPort;
	/**
	 * Read by getBinaryMessage to add ":port" to the sender address only when it is above zero.
	 */
	private int senderPort;
	/**
	 * Port whose queue gets the binary message just read, looked up by getBinaryMessage as a
	 * string key rather than using fport.
	 */
	private int destinationPort;

	final static int SMS_MODE_RECEIVE = 1;
	final static int SMS_MODE_SEND = 2;
	final static int SMS_TYPE_TEXT = 1;
	final static int SMS_TYPE_BINARY = 2;

	private static final int MAX_OPEN_TIME = 30;
	/**
	 * Index where the address starts after the scheme, and also where parseAddress looks for a
	 * leading '+'.
	 */
	private static final int SMS_COLON_LENGTH = 6;  // Length of "sms://"
	private static final int SMS_PLUS_LENGTH = 7;  // Length of "sms://+"

	/**
	 * Used both as the start index for the port search in parsePort and as the bytes skipped
	 * before the server port field in talkToAMS.
	 */
	private static final int SMS_SLASH_LENGTH = 6;
	private String server;
	private String receivedType;
	private String receivedAddress;
	private String recipient;
	private String serverport;
	private String receiverAddress;
	private String senderAddress;
	private String msgContent;
	/**
	 * Text bodies are queued through local parameters, not through this field or msgContent.
	 */
	long timeStampMilliseconds;

	private MessageListener msgListener = null;
	private boolean bIsServerMode;

	/**
	 * Starts true so that send, receive and setMessageListener fail until setParameters has run;
	 * close sets it back to true so the reader and listener loops stop.
	 */
	boolean conClosed = true;
	boolean openedInput = false;
	/**
	 * Set while a server connection is inside receive(), so that close knows it must call
	 * destroyWait on the port list to wake that call.
	 */
	boolean isReceiving = false;

	/*
	 * Port number restriction list. The first entry holds the number of
	 * following entries that are checked.
	 */
	final static int restrictedPort[] = {
			16,
			2805,
			2923,
			2948,
			2949,
			5502,
			5503,
			5508,
			5511,
			5512,
			9200,
			9201,
			9202,
			9203,
			9207,
			49996,
			49999
	};


	/*****
	 * Maximum number of reserved ports and a table
	 *****/
	private static int[] reservedPortList = new int[MAX_OPEN_TIME];
	/**
	 * Number of valid leading entries in reservedPortList; close stops the shared text reader only
	 * when this reaches zero.
	 */
	private static int openCount = 0;

	/**
	 * Static map from a port number string to the PortList queue for that port, shared by every
	 * connection and by the native and AMS reader paths.
	 */
	private static Hashtable msgQueue = new Hashtable();
	// The text message thread is shared and started only once.
	private static Thread getTextMessageThread = null;
	/**
	 * Per-connection binary reader; its loop runs only while this field still refers to that
	 * thread, so setting it to null asks it to stop.
	 */
	private Thread getBinaryMessageThread = null;
	/**
	 * Listener watcher thread; like the binary reader, it stops once this field no longer points
	 * to it or the connection closes.
	 */
	private Thread setMessageListenerThread = null;

	/**
	 * Static map from a port string to the Connection that owns that port; receiveNewTextMessage
	 * uses it to find where a native text message belongs.
	 */
	private static Hashtable objectList = new Hashtable();
	/**
	 * Set by signalInitCompleted; doOpen waits on the monitor until it is true after starting the
	 * text reader.
	 */
	private static boolean initCompleted = false;

	/**
	 * Port list the current listener thread blocks on, kept so that setMessageListener and close
	 * can call destroyWait on it.
	 */
	PortList msgListenerPortList;
	private static final boolean isJTWIEnable = true;

	InputStream uis;
	OutputStream os;


	public Message newMessage(String type) {
		String address = recipient;
		if (recipient != null)
			address = "sms://+" + recipient;
		return newMessage(type, address);
	}

	public void forceFree() {

	}


	/*
	 * Counts the segments needed to send a message. For text messages the
	 * native call returns 0 or 1 for the kind of encoding needed, or -1
	 * if the count failed.
	 */
	public int numberOfSegments(Message msg) {
		// Text is measured in UTF-8 only so the native call can decide the encoding; the segment
		// count itself uses the character length.
		if (msg instanceof TextMessage) {
			try {
				byte[] toCount = ((TextMessageImpl) msg).getPayloadText().getBytes("UTF-8");
				int   has_udh = calcNumberOfSegmentsImpl(toCount);

				int segs = 0;
				if (-1 == has_udh) /* native count failed */
					return 0;
				// Without a UDH on a non-CDMA device, a 200-character text gives 1 + 200/160 = 2
				// segments.
				if (0 == has_udh)
					if (bCDMA)
						segs = calcMsgCDMASegments(false, ((TextMessageImpl) msg).getPayloadText().length(), false);
					else
						segs = 1 + ((TextMessageImpl) msg).getPayloadText().length() / 160;
				// With a UDH, each non-CDMA segment holds 70 characters, so 100 characters gives 1
				// + 100/70 = 2.
				if (1 == has_udh)
					if (bCDMA)
						segs = calcMsgCDMASegments(true, ((TextMessageImpl) msg).getPayloadText().length(), false);
					else
						segs = 1 + ((TextMessageImpl) msg).getPayloadText().length() / 70;

				return segs;
			} catch (UnsupportedEncodingException e) {
				return 0;
			}
		}
		// Binary payloads use 140 bytes per non-CDMA segment, so 300 bytes gives 1 + 300/140 = 3.
		if (msg instanceof BinaryMessage)
			if (bCDMA)
				return calcMsgCDMASegments(false, ((BinaryMessageImpl) msg).getPayloadData().length, true);
			else
				return 1 + ((BinaryMessageImpl) msg).getPayloadData().length / 140;

		// Messages that are neither text nor binary are counted as one segment.
		return 1;
	}


	/*
	 * Counts CDMA segments. The first segment has a smaller header than the
	 * continuation segments. Binary payloads are measured in their expanded
	 * length of 4 bytes for every 3 payload bytes.
	 */
	private int calcMsgCDMASegments(boolean has_udh, int count, boolean isbinary)
	{
		int len;                /* size of the message */
		int bt = 140;           /* size of target */
		int th = 14;            /* size of first segment header */
		int udh = 5;            /* size of fields that eat up payload */
		int ch = 20;            /* size of continuation segment header */
		int h;
		int bi;         	/* segment counter */

		if (!isbinary) {
			if (has_udh) {
				// With a UDH the first segment takes (140 - 28) / 2 = 56 characters. Later
				// segments use len = (140 - 40) / 2 = 50, so 120 characters gives 120/50 = 2 with
				// remainder 20, which rounds up to 3.
				if (count <= ((bt -(th*2)) / 2))
					return 1;                                               /* Just one segment on the first leg */
				else {
					len = ((bt - (ch * 2)) / 2);
					int r = count % len;
					return (count / len) + ((r == 0) ? 0 : 1
						);
				}
			} else {                                                        /* Without UDH */
				// Without a UDH, 140 bytes of 7-bit packing hold 160 characters. The first segment
				// takes 160 - 14 - 5 = 141 and later ones take 160 - 20 - 5 = 135, so 300
				// characters gives 2 with remainder 30, which rounds up to 3.
				if (count <= (( bt *8 /7) - th - udh))
					return 1;                                               /* Just one segment on the first leg */
				else {
					len = (( bt *8 /7) - ch - udh);
					int r = count % len;
					return (count / len) + ((r== 0) ? 0 : 1);
				}
			}
		} else {                  /* is binary calculation */
			// 200 binary bytes expand to ((200 + 2) / 3) * 4 = 268. That is over 141, so 268/135 =
			// 1 with remainder 133, which rounds up to 2 segments.
			len = ((count + 2) / 3) * 4;
			if (len <= ((( bt *8 /7) - th - udh))) 
				return 1;
			else {
				h = (( bt *8 /7) - ch- udh);             /* the size of subsequent segments */
				bi = len / h;
				int r = len % h;
				return (bi + ((r== 0) ? 0 : 1));  /* need to account for odd segment sizes */
			}

		}
	}

	public Message newMessage(String type, String targetaddress) {
		// Only the exact strings "text" and "binary" are accepted; a null type throws
		// NullPointerException from equals.
		if (type.equals("text")) {
			return new TextMessageImpl(targetaddress);
		} else if (type.equals("binary")) {
			return new BinaryMessageImpl(targetaddress);
		} else {
			throw new IllegalArgumentException(WMAMsg.getString("Connection.newMessage.InvalidType", type));
		}
	}

	public Message receive() throws java.io.IOException, java.io.InterruptedIOException {
		/* permission check */
		int permissionMode = MidletLoader.getPermissionMode(
			MidletLoader.getMidletSuiteId(), "javax.wireless.messaging.sms.receive");
		// A permission mode of 0 defers to the current entity's PermissionManager, 1 always
		// refuses, and any other mode allows the call without a check.
		if (permissionMode == 0) {
			if (BaseEntity.getCurrentBaseEntity().getPermissionManager() != null) {
				BaseEntity.getCurrentBaseEntity().getPermissionManager().checkPermission("javax.wireless.messaging.sms.receive");
			}
		} else if (permissionMode == 1) {
			throw new SecurityException();
		}
		/* end of permission check */

		if (conClosed) {
			throw new java.io.IOException(WMAMsg.getString("Connection.receive.ConnectionClosed"));
		}
		Message newMsg = null;

		if (!bIsServerMode) {
			throw new java.io.IOException(WMAMsg.getString("Connection.receive.ClientMode"));
		}
		isReceiving = true;
		// Server connections read from the shared queue of their own port, which doOpen created.
		String portkey = String.valueOf(iServerPort);
		PortList portList = (PortList) msgQueue.get(portkey);
		Logger.log(new StringBuffer("JSR120 - sms.Connection: receive(): Calling getFirstMessageVector(), this = ").append(this).append(", portMsg = ").append(portList).toString(), 1);
		MessageVector msgVector = portList.getFirstMessageVector();
		// A null vector is turned into InterruptedIOException; close calls destroyWait on this
		// port list while isReceiving is set.
		if (msgVector == null) {
			throw new InterruptedIOException(WMAMsg.getString("Connection.receive.ConnectionClosing"));
		}

		if (msgVector.getMessageType() == SMS_TYPE_TEXT) {
			Logger.log("JSR120 - sms.Connection: receive(): Text message recd", 1);
			newMsg = new TextMessageImpl(msgVector.getAddress(), new java.util.Date(), msgVector.getTextMessage());
		} else if (msgVector.getMessageType() == SMS_TYPE_BINARY)   {
			Logger.log("JSR120 - sms.Connection: receive(): Binary message recd.", 1);
			newMsg = (Message) (new BinaryMessageImpl(msgVector.getAddress(), new java.util.Date(), msgVector.getBinaryMessage()));
		} else {
			// Any other type becomes a plain MessageImpl that carries only the sender address.
			newMsg = new MessageImpl(msgVector.getAddress());
		}

		return newMsg;
	}

	public int getServerPort() {
		return iServerPort;
	}

	public void send(Message msg) throws java.io.IOException, java.io.InterruptedIOException {
		byte[] toSend = null;
		Object txtMsg = null;
		if (msg == null) {
			throw new NullPointerException(WMAMsg.getString("Connection.send.NullParameter"));
		}
		String portPath = null;
		String address = ((MessageImpl) msg).getAddress();
		// parseAddress fills receiverAddress before the permission check, because the check is
		// given the recipient and the segment count.
		parseAddress(address);

		/* permission check */
		String[] arguments = new String[2];

		arguments[0] = receiverAddress;
		arguments[1] = String.valueOf(numberOfSegments(msg));

		// Bootstrap callers skip the send permission check, and it also runs before the closed
		// check, so a denied send throws SecurityException even on a closed connection.
		if (!VM.callerIsBootstrap() &&
			 BaseEntity.getCurrentBaseEntity().getPermissionManager() != null) {
			BaseEntity.getCurrentBaseEntity().getPermissionManager().checkPermission("javax.wireless.messaging.sms.send", arguments);
		}
		/* end of permission check */
		if (conClosed) {
			throw new java.io.IOException(WMAMsg.getString("Connection.send.ConnectionClosed"));
		} else {
			if (msg instanceof TextMessage) {
				toSend = ((TextMessageImpl) msg).getPayloadText().getBytes("UTF-8");
				portPath = new String("text");
			} else if (msg instanceof BinaryMessage) {
				toSend = (byte[]) ((BinaryMessageImpl) msg).getPayloadData();
				portPath = new String("binary");
			} else {
				throw new IllegalArgumentException(WMAMsg.getString("Connection.send.InvalidMessage"));
			}
		}

		/* Parse the targetaddress URL will be
		 * "sms://" [sms address]":"port
		 */

		if (receiverAddress == null) {
			throw new IllegalArgumentException(WMAMsg.getString("Connection.send.EmptyAddress"));
		}
		// The port is read from the full message address; an address with no port sends with -1.
		receiverPort = parsePort(address);

		int retVal = 0;

		try {
			if (portPath.equals("text")) {
				// The native send returns 0 on success; any other value, or any exception, becomes
				// the same SendFail IOException.
				retVal = sendTextImpl(osHandle, toSend, receiverAddress, receiverPort, SMS_TYPE_TEXT);
				Logger.log(new StringBuffer("JSR120 - sms.Connection: send(): sendTextImpl returned ").append(retVal).toString(), 1);
			} else if (portPath.equals("binary")) {
				retVal = sendBinaryImpl(osHandle, toSend, receiverAddress, receiverPort, SMS_TYPE_BINARY);
				Logger.log(new StringBuffer("JSR120 - sms.Connection: send(): sendBinaryImpl returned ").append(retVal).toString(), 1);
			}
		} catch (Exception e) {
			throw new java.io.IOException(WMAMsg.getString("Connection.send.SendFail"));
		}
		if (retVal != 0) {
			throw new java.io.IOException(WMAMsg.getString("Connection.send.SendFail"));
		}
		((MessageImpl) msg).setTimestamp(new java.util.Date());
		Logger.log("JSR120 - sms.Connection: send(): Exting.", 1);
	}

	public void setMessageListener(MessageListener listener)
		 throws IOException {
		/* permission check */
		if (BaseEntity.getCurrentBaseEntity().getPermissionManager() != null) {
			BaseEntity.getCurrentBaseEntity().getPermissionManager().checkPermission("javax.wireless.messaging.sms.receive");
		}
		/* end of permission check */

		if (!bIsServerMode) {
			throw new java.io.IOException(WMAMsg.getString("Connection.setMessageListener.ClientMode"));
		}

		if (conClosed) {
			throw new java.io.IOException(WMAMsg.getString("Connection.setMessageListener.Closed"));
		}

		// An earlier listener thread is stopped first. Clearing the field ends its loop,
		// destroyWait wakes it if it is blocked, and join waits so that two watchers never read
		// the same port list.
		if (msgListener != null && setMessageListenerThread != null) {
			Thread localThread = setMessageListenerThread;
			setMessageListenerThread = null;
			if (localThread.isAlive()) {
				msgListenerPortList.destroyWait();
				try {
					localThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// A null listener clears the listener count on the port list and leaves no watcher thread
		// running.
		if (listener == null) {
			String key = String.valueOf(iServerPort);
			PortList portList = (PortList) msgQueue.get(key);
			portList.setmsgListenerCountable(0);
			msgListener = null;
			return;
		}

		msgListener = listener;
		final MessageConnection t = this;
		final MessageListener flistener = listener;
		final String key = String.valueOf(iServerPort);
		final PortList portMsg = (PortList) msgQueue.get(key);
		msgListenerPortList = portMsg;
		Runnable r = new Runnable()
		{
			public void run() {
				Thread localThread = Thread.currentThread();
				// The identity check lets a later setMessageListener or close retire this thread
				// without touching threads that replaced it.
				while ((setMessageListenerThread == localThread) && !conClosed) {
					portMsg.checkMessageVector();
					if ((setMessageListenerThread != localThread) || conClosed) {
						return;
					}
					// Each notification runs on its own short thread, so a slow listener cannot
					// stall the watcher loop.
					Runnable r = new Runnable() {
						public void run() {
							flistener.notifyIncomingMessage(t);
						}
					};
					(new Thread(r)).start();
				};
			}

		};
		setMessageListenerThread = new Thread(r);
		setMessageListenerThread.start();
	}

	public void close() throws java.io.IOException {
		String key;
		Logger.log(new StringBuffer("JSR120 - sms.Connection: close(): Entered: ").append(this).toString(), 1);
		// conClosed is set first so that the reader and listener loops see it and stop before
		// their resources are removed.
		conClosed = true;
		if (bIsServerMode) {
			//now close this port
			Logger.log(new StringBuffer("JSR120 - sms.Connection: close(): calling unregisterPort: ").append(this).toString(), 1);
			// Removes the port from the reserved table, lowers openCount and resets the native
			// port; this has to happen before the openCount == 0 test below.
			this.unregisterPort();

			if (setMessageListenerThread != null) {
				this.msgListener = null;
				Thread localThread = setMessageListenerThread;
				setMessageListenerThread = null;
				if (localThread != null && localThread.isAlive()) {
					msgListenerPortList.destroyWait();
					try {
						localThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				msgListenerPortList = null;
			}
			key = String.valueOf(iServerPort);
			PortList portList = (PortList) msgQueue.get(key);
			if (isReceiving) {
				portList.destroyWait();
				isReceiving = false;
			}
			// Both static tables drop this port, so later native text messages for it are only
			// logged, and talkToAMS drops messages for it.
			msgQueue.remove(key);
			objectList.remove(key);

			// The text reader thread is shared by all server connections, so it is stopped only
			// when the last reserved port is released.
			if (openCount == 0) {
				Logger.log(new StringBuffer("JSR120 - sms.Connection: close(): openCount = 0, terminating the text msg thread now: ").append(this).toString(), 1);
				if (getTextMessageThread != null && getTextMessageThread.isAlive()) {
					Thread localThread = getTextMessageThread;
					// The field is cleared before closeTextImpl so that getTextMessage leaves its
					// loop when readTextImpl returns.
					getTextMessageThread = null;
					/* Close the native text port so that the reader thread returns. */
					try {
						Logger.log(new StringBuffer("JSR120 - sms.Connection: close(): Calling closeTextImpl(): ").append(this).toString(), 1);
						closeTextImpl(iServerPort);
					} catch (Exception e) {
						e.printStackTrace();
					}

					/* Wait for the reader thread to finish. */
					try {
						localThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Each server connection owns a binary reader, which is stopped by clearing its field,
			// closing the native binary port and joining.
			if (getBinaryMessageThread != null) {
				Logger.log(new StringBuffer("JSR120 - sms.Connection: close(): terminating the binary msg thread now: ").append(this).toString(), 1);
				if (getBinaryMessageThread.isAlive()) {
					Thread localThread = getBinaryMessageThread;
					getBinaryMessageThread = null;
					closeBinaryImpl(iServerPort);
					try {
						localThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Logger.log(new StringBuffer("JSR120 - sms.Connection: close(): Exiting: ").append(this).toString(), 1);
	}

	public void setParameters(String address, int mode, boolean timeouts)
		 throws IOException {
		/* Only the bootstrap caller may open SMS connections this way. */
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		/* permission check */
		int permissionMode = MidletLoader.getPermissionMode(
			MidletLoader.getMidletSuiteId(), "javax.microedition.io.Connector.sms");
		if (permissionMode == 0) {
			if (BaseEntity.getCurrentBaseEntity().getPermissionManager() != null) {
				BaseEntity.getCurrentBaseEntity().getPermissionManager().checkPermission("javax.microedition.io.Connector.sms");
			}
		} else if (permissionMode == 1) {
			throw new SecurityException();
		}
		// The connection counts as open from here, even if the parsing below throws.
		conClosed = false;
		/* permission check end */
		String addressParam;
		// The address starts with "//". "//:5000" opens a server on port 5000; "//+123:5000" or
		// "//123:5000" opens a client for 123.
		if (!address.startsWith("//")) {
			throw new IllegalArgumentException(WMAMsg.getString("Connection.setParameters.SyntaxError"));
		}
		addressParam = address.substring(2);

		if (addressParam.startsWith(":")) // Server connection
		{
			Logger.log(new StringBuffer("JSR120 - sms.Connection: setParameters(): Opening server mode connection: ").append(addressParam).toString(), 1);
			bIsServerMode = true;
			serverport = addressParam.substring(1);
			try {
				iServerPort = Integer.parseInt(serverport);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(WMAMsg.getString("Connection.setParameters.NotIntPort"));
			}
			// checkPortRange throws for a port outside 0..65535 or in the restricted list, returns
			// -1 when another server already holds the port, and otherwise reserves it.
			if (checkPortRange(iServerPort, true) == -1) {
				throw new java.io.IOException(WMAMsg.getString("Connection.checkPortRange.reservedPort", iServerPort));
			}
			recipient = null;
			// doOpen returns false only when the native openImpl fails, and the port stays
			// reserved in that case.
			if (!doOpen()) {
				throw new java.io.IOException(WMAMsg.getString("Connection.doOpen.failed"));
			}
			return;
		}

		// The optional '+' is dropped, but recipient keeps any ":port" suffix so that
		// newMessage(String) can rebuild the full address.
		if (addressParam.startsWith("+")) {
			recipient = addressParam.substring(1);
		} else {
			recipient = addressParam;
		}
		bIsServerMode = false;
		int colonIndex = -1;
		colonIndex = recipient.indexOf(':');
		if (colonIndex != -1) {
			receiverAddress = recipient.substring(0, colonIndex);
		} else {
			receiverAddress = recipient;
		}
		// Only ASCII digits are allowed in the receiver address, so an empty one passes this loop.
		int len = receiverAddress.length();
		for (int i = 0; i < len; i++)
			if (receiverAddress.charAt(i) < '0' || receiverAddress.charAt(i) > '9') {
				throw new IllegalArgumentException(WMAMsg.getString("Connection.setParameters.NoDigital"));
			}

		serverport = null;
		// sending mode
		if (mode == Connector.READ) {
			throw new IllegalArgumentException(WMAMsg.getString("Connection.setParameters.AccessRead"));

		}
		return;
	}

	public javax.microedition.io.Connection setParameters2(String name,
		 int mode,
		 boolean timeout)
		throws IOException {
		setParameters(name, mode, timeout);
		return this;
	}

	/*
	*	Parse the targetaddress which must be
	*	"sms://" [sms address]":"port
	*	We pull out the address portion (which can begin with a + sign).
	*/
	private void parseAddress(String msgAddress) {
		if (msgAddress == null) {
			throw new IllegalArgumentException(WMAMsg.getString("Connection.parseAddress.NoAddressee"));
		}
		// Cleared first, so a non-sms address leaves receiverAddress null when the exception is
		// thrown.
		receiverAddress = null;
		if (msgAddress.startsWith("sms://")) {

			int addrStart;

			if ('+' == msgAddress.charAt(SMS_COLON_LENGTH)) /* address begins with a plus sign */
			{
				addrStart = SMS_PLUS_LENGTH; /* skip "sms://+" */
			} else {
				addrStart = SMS_COLON_LENGTH;
			}

			String addrPart = msgAddress.substring(addrStart);
			int colonIndex = 0;
			colonIndex = addrPart.indexOf(":");

			if (colonIndex == -1) {
				receiverAddress = addrPart;

			} else {
				receiverAddress = addrPart.substring(0, colonIndex);
			}

			return;
		}
		throw new IllegalArgumentException(WMAMsg.getString("Connection.parseAddress.NonSMSprotocol", receiverAddress));
	}

	private int parsePort(String address) {
		int socketPort = -1;

		int portIndex = address.indexOf(':', SMS_SLASH_LENGTH);

		if (portIndex == -1) {
			socketPort = -1;
		} else {
			String port = address.substring(portIndex + 1);
			if (port != null && port.length() > 0) {
				try {
					socketPort = Integer.parseInt(port);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(WMAMsg.getString("Connection.parsePort.NotIntPort"));
				}
				// Checks the range and restricted list only; no reservation is made for outgoing
				// ports, and the return value is ignored.
				checkPortRange(socketPort, false);
			}
		}
		return socketPort;
	}

	private int checkPortRange(int port, boolean bCheckReserved) {
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException(WMAMsg.getString("Connection.checkPortRange.OutOfRange"));
		}

		int restrictedPortNumber = 0;
		// restrictedPort[0] holds the number of entries, so the loop covers indexes 1 through 16.
		for (int i = 1; i <= restrictedPort[restrictedPortNumber]; ++i) {
			if (port == restrictedPort[i]) {
				throw new SecurityException(WMAMsg.getString("Connection.checkPortRange.RestrictedPort"));
			}
		}

		if (bCheckReserved) {
			for (int i = 0; i < openCount; ++i) {
				if (port == reservedPortList[i]) {
					Logger.log(new StringBuffer("JSR120 checkPortRange ").append(port).append(" is reserved in reservedPortList[").append(i).append("]").toString());
					return -1;
				}
			}
			// Adds the port to the end of the table only after the scan has found it free.
			reservedPortList[openCount] = port;
			openCount++;
		}
		return 1;
	}

	private void unregisterPort() {
		int i = 0;
		for (i = 0; i < openCount; ++i) {
			if (reservedPortList[i] == iServerPort) {
				break;
			}
		}
		// For the table [5000, 6000, 7000] with openCount 3, removing 6000 shifts the entries to
		// [5000, 7000, 7000] and openCount becomes 2. A port that is not found leaves the table
		// untouched and makes no native reset.
		if (i < openCount && openCount > 0 && reservedPortList[i] == iServerPort) {
			for (int j = i; j < openCount; ++j) {
				if (j == (openCount - 1)) {
					continue;
				} else {
					reservedPortList[j] = reservedPortList[j + 1];
				}
			}
			openCount--;
			resetPortImpl(iServerPort);
		}
	}

	void getBinaryMessage(int fport) {
		byte[] byteArray = (byte[]) null;
		if (conClosed) {
			return;
		}
		try{
			// Runs once per pass of the binary reader loop, and can return on its own when the
			// native binary port is closed.
			byteArray = readBinaryImpl(fport);
			Logger.log(new StringBuffer("JSR120 readBinaryImpl return for ").append(fport).append("|").append(destinationPort).toString());
			// A null thread field means close is stopping this reader, so whatever was read is
			// discarded.
			if (getBinaryMessageThread == null) {
				return;
			} else {
				Logger.log(new StringBuffer("JSR120 readBinaryImpl return from ").append(senderAddress).append("|").append(destinationPort).toString());
				if (senderPort > 0) {
					senderAddress = new StringBuffer("sms://").append(senderAddress).append(":").append(senderPort).toString();
				} else {
					senderAddress = new StringBuffer("sms://").append(senderAddress).toString();
				}
				Logger.log(new StringBuffer("JSR120 readBinaryImpl return from ").append(senderAddress).append("|").append(destinationPort).toString());
				if (byteArray.length == 0) {
					throw new Exception(WMAMsg.getString("Connection.getBinaryMessage.bytePayLoadZero"));
				} else if (byteArray == null) {
					throw new Exception(WMAMsg.getString("Connection.getBinaryMessage.bytePayLoadNull"));
				}
			}
		} catch (Exception par) {
			return;
		}

		String key = String.valueOf(destinationPort);
		PortList portList = (PortList) msgQueue.get(key);
		Logger.log(new StringBuffer("JSR120 readBinaryImpl return FOR ").append(key).append("|").append(portList).toString());
		portList.addMessageVector(new MessageVector(senderAddress, null, byteArray));
	}

	/**
	 * Runs only on the shared text thread. readTextImpl is called repeatedly until close clears
	 * getTextMessageThread or a read throws.
	 */
	void getTextMessage() {
		if (conClosed) {
			return;
		}

		while (true) {
			if (getTextMessageThread == null) {
				return;
			}
			try {
				readTextImpl();
				if (getTextMessageThread == null) {
					break;
				}
			} catch (Exception par) {
				return;
			}
		}
	}

	/**
	 * talkToAMSThread(int fport)
	 *
	 * Runs talkToAMS on its own thread named "TalkToAMSserver" and waits
	 * until that thread has started.
	 */
	public void talkToAMSThread(final int fport) {
		Runnable astc = new Runnable()
		{
			public void run() {
				talkToAMS(fport);
			}
		};
		Thread t = new Thread(astc, "TalkToAMSserver");
		t.start();
		// Yields until the new thread is running, so the caller goes on only after talkToAMS has
		// started.
		while (!t.isAlive()) {
			Thread.yield();
		}
	}

	private boolean doOpen() {
		//bIsServerMode is true
		String severPortString = String.valueOf(iServerPort);

		PortList portList = (PortList) msgQueue.get(severPortString);
		Logger.log(new StringBuffer("JSR120 - sms.Connection:doOpen(): Putting ").append(this).append("in object list for port ").append(severPortString).toString(), 1);
		// Registers this connection for its port at once, replacing any earlier connection kept
		// under the same key.
		objectList.put(severPortString, this);
		// Set-up below runs only for the first connection on a port; if a PortList already exists,
		// the method returns true without opening anything.
		if (portList == null) {
			PortList pl;
			pl = new PortList(iServerPort);
			System.out.println(new StringBuffer("doOpen(): Created portList ").append(pl).append(" for port ").append(iServerPort).append(" and object ").append(this).toString());
			msgQueue.put(severPortString, pl);
			if (isJTWIEnable) {
				Logger.log("JSR120 - sms.Connection:JTWI Enabled.", 1);
				// When the entity reports a pushed SMS index of 0 or more, talkToAMS is started to
				// fetch the pushed message into the new queue.
				if (((MidletEntity) (Object) BaseEntity.getCurrentBaseEntity()).getMidletManager().getSMSPushedIndex() >= 0) {
					System.out.println(new StringBuffer("Befoer Calling talkToAMSThread: ").append(this.iServerPort).toString());
					this.talkToAMSThread(this.iServerPort);
					System.out.println(new StringBuffer("After Calling talkToAMSThread: ").append(this.iServerPort).toString());
				}
			}
			try {
				openImpl(iServerPort);
			} catch (IOException iE) {
				return false;
			}
			final int fport = iServerPort;
			// The text message thread is started only once.
			if (getTextMessageThread == null) {
				Runnable r = new Runnable()
				{
					public void run() {
						getTextMessage();
					}
				};
				getTextMessageThread = new Thread(r);

				getTextMessageThread.start();
				synchronized (this) {
					if (!initCompleted) {
						try {
							this.wait();
						} catch (InterruptedException e) {
						}

					}
				}
			}

			Runnable r = new Runnable()
			{
				public void run() {
					Thread localThread = Thread.currentThread();
					// The binary reader keeps calling getBinaryMessage for this port until close
					// clears the field or marks the connection closed.
					while (getBinaryMessageThread == localThread && !conClosed) {
						getBinaryMessage(fport);
					};
				}
			};

			getBinaryMessageThread = new Thread(r);
			getBinaryMessageThread.start();
		}

		return true;
	}

	private void signalInitCompleted() {
		synchronized (this) {
			// The flag is static, so after one notification no later doOpen waits again.
			initCompleted = true;
			this.notifyAll();
		}
	}

	private static void receiveNewTextMessage(String msgContent,
		 String senderAddress,
		 int senderPort,
		 int destPort) {
		Logger.log(new StringBuffer("JSR120 - sms.Connection: receiveNewTextMessage(): Entered: ").append(senderAddress).append("|").append(senderPort).append("|").append(destPort).toString(), 1);
		String destPortNumber = String.valueOf(destPort);
		// should query the correct connection based on destination PortNumber.
		Connection connection = (Connection) objectList.get(destPortNumber);
		if (connection != null) {
			if (senderPort > 0) {
				connection.senderAddress = new StringBuffer("sms://").append(senderAddress).append(":").append(senderPort).toString();
			} else {
				connection.senderAddress = new StringBuffer("sms://").append(senderAddress).toString();
			}

			String key = String.valueOf(destPort);
			PortList portList = (PortList) msgQueue.get(key);
			portList.addMessageVector(new MessageVector(connection.senderAddress, msgContent, null));
			Logger.log(new StringBuffer("JSR120 - sms.Connection: talktoAMS(): Adding message vector to portlist for port ").append(key).toString(), 1);
		} else {
			Logger.log("JSR120 - sms.Connection: receiveNewTextMessage(): onnection obj is null.", 5);
		}
	}

	/*
	 * The first reply holds semicolon separated fields: the message type
	 * (0 = text, 1 = binary), an index, the sender address, the message
	 * length, a further field, then after a fixed offset the server port and
	 * an optional destination port. The second reply holds the message body.
	 */
	final byte[] talkToAMS(int fport) {
		Logger.log("JSR120 - sms.Connection: talktoAMS(): Entered.", 1);
		int size, offset, index, msgLength, serverPort, resultLen;
		byte[] siteAddr;
		String serverMsg, portStr;

		try {
			byte[] info = "hi1".getBytes();
			// The permission manager is removed only while the local datagram connection is opened
			// and is restored in finally, even if the open fails.
			PermissionManager savePM = BaseEntity.getCurrentBaseEntity().getPermissionManager();
			BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
			DatagramConnection datagramConnection;
			try {
				datagramConnection = (DatagramConnection) Connector.open("datagram://localhost:6311");
			} finally {
				BaseEntity.getCurrentBaseEntity().setPermissionManager(savePM);
			}
			Datagram datagram = datagramConnection.newDatagram(info, info.length);
			try {
				// The exchange is three requests: the reply to "hi1" is the header, the reply to
				// "hi2" is the body, and "hi3" ends the exchange.
				datagramConnection.send(datagram);
			} catch (IOException ie) {
				return null;
			}
			Datagram recvDgram = datagramConnection.newDatagram(datagramConnection.getMaximumLength());
			datagramConnection.receive(recvDgram);
			resultLen = recvDgram.getLength();
			byte[] result = recvDgram.getData();
			info = "hi2".getBytes();
			datagram = datagramConnection.newDatagram(info, info.length);
			datagramConnection.send(datagram);
			recvDgram = datagramConnection.newDatagram(datagramConnection.getMaximumLength());
			datagramConnection.receive(recvDgram);
			size = recvDgram.getLength();
			byte[] messageBody = recvDgram.getData();
			// getData can return a buffer longer than the datagram, so only the first size bytes
			// are copied as the body.
			byte[] userbyte = new byte[size];
			for (int k = 0; k < size; ++k) {
				userbyte[k] = messageBody[k];
			}
			info = "hi3".getBytes();
			datagram = datagramConnection.newDatagram(info, info.length);
			datagramConnection.send(datagram);
			datagramConnection.close();
			if (resultLen < 2) {
				throw new IOException();
			}
			boolean isText;
			// Bytes 48 and 59 are '0' and ';', so "0;" marks text; "1;" and any other prefix are
			// treated as binary.
			if ((result[0] == 48) && (result[1] == 59)) {
				isText = true;
			} else if ((result[0] == 49) && (result[1] == 59)) {
				isText = false;
			} else {
				isText = false;
			}
			index = 0;
			offset = 2;
			// Each numeric field is built from ASCII digits up to the next ';'. For example "42;"
			// gives 4 * 10 + 2 = 42, and running off the end is an IOException.
			while (offset < resultLen && result[offset] != 59) {
				index = index * 10 + (result[offset] - 48);
				offset++;
			}
			if (offset >= resultLen) {
				throw new IOException();
			}
			siteAddr = null;
			serverMsg = null;
			String msgAddress = "";
			offset++;
			while (offset < resultLen && result[offset] != 59) {
				msgAddress = (new StringBuffer(String.valueOf(msgAddress))).append(String.valueOf((char) result[offset])).toString();
				offset++;
			}
			if (offset >= resultLen) {
				throw new IOException();
			}

			msgLength = 0;
			offset++;
			while (offset < resultLen && result[offset] != 59) {
				msgLength = msgLength * 10 + (result[offset] - 48);
				offset++;
			}
			if (offset >= resultLen) {
				throw new IOException();
			}
			portStr = "";
			offset++;
			while (offset < resultLen && result[offset] != 59) {
				portStr = (new StringBuffer(String.valueOf(portStr))).append(String.valueOf((char) result[offset])).toString();
				offset++;
			}
			if (offset >= resultLen) {
				throw new IOException();
			}
			serverPort = 0;
			// The offset moves past the ';' and the next five bytes before the server port digits
			// are read.
			offset += SMS_SLASH_LENGTH;

			while (offset < resultLen && result[offset] != 59) {
				serverPort = serverPort * 10 + (result[offset] - 48);
				offset++;
			}
			if (offset >= resultLen) {
				throw new IOException();
			}

			String destPortStr = "";
			Logger.log(new StringBuffer("[JSR120]:talk2AMS:conLengh|index = ").append(resultLen).append("|").append(offset).toString());

			// A destination port is parsed only when more than one byte follows the ';' that ends
			// the server port.
			if ((resultLen - 1) > offset) {
				offset++;
				while (offset < resultLen && result[offset] != 59) {
					destPortStr = (new StringBuffer(String.valueOf(destPortStr))).append(String.valueOf((char) result[offset])).toString();
					offset++;
				}
				Logger.log(new StringBuffer("[JSR120]:talk2AMS:destPort=").append(destPortStr).toString());
			}

			if (isText) {
				serverMsg = new String(userbyte);
			} else {
				siteAddr = userbyte;
			}
			String key = String.valueOf(fport);
			// Without a destination port the message goes to the queue for fport, the port this
			// thread was started for.
			if (destPortStr != "") {
				key = destPortStr;
			}
			PortList portList = (PortList) msgQueue.get(key);
			MessageVector msgVector = new MessageVector(msgAddress, serverMsg, siteAddr);
			Logger.log(new StringBuffer("JSR120 - sms.Connection: talktoAMS(): Adding message vector to portlist for port ").append(key).toString(), 1);
			// If no queue exists for the key, the message is dropped, but the body bytes are still
			// returned.
			if (portList != null) {
				portList.addMessageVector(msgVector);
			}
			return userbyte;
		} catch (IOException iE) {
			Logger.log(new StringBuffer("JSR120 - sms.Connection: talktoAMS:exception:").append(iE).toString(), 5);
			iE.printStackTrace();
			return null;
		}
	}

	private native int sendTextImpl(int socketHandle, byte[] msgContent,
		 String recieverAddress, int i_receiverPort, int mode)
		throws IOException;

	private native int sendBinaryImpl(int socketHandle, byte[] msgContent,
		 String recieverAddress, int i_receiverPort, int mode)
		throws IOException;

	native byte[] readBinaryImpl(int fport) throws IOException;

	native void openImpl(int i_port) throws IOException;

	native void readTextImpl() throws IOException;

	native void closeBinaryImpl(int i_port) throws IOException;

	native void closeTextImpl(int i_port) throws IOException;

	native void resetPortImpl(int i_port);

	native int calcNumberOfSegmentsImpl(byte[] msgContent);

	/**
	 * Byte buffer that keeps a reference to its connection; close only closes the buffer.
	 */
	static class SmsOutputStream extends ByteArrayOutputStream {

		final Connection connection;

		SmsOutputStream(Connection connection) {
			super();
			this.connection = connection;
		}

		@Override
		public void close() throws IOException {
			super.close();
		}
	}

	public InputStream openInputStream() throws java.io.IOException {

		// Stream access is not supported, so both stream openers always throw
		// IllegalArgumentException.
		throw new IllegalArgumentException(WMAMsg.getString("Connection.openInputStream.NoUse"));
	}

	public OutputStream openOutputStream() throws java.io.IOException{
		throw new IllegalArgumentException(WMAMsg.getString("Connection.openOutputStream.NoUse"));

		}

	/**
	 * Chooses the CDMA segment formula in numberOfSegments; it is true whenever the extensions
	 * version system property is set.
	 */
	static boolean bCDMA = System.getProperty("sprint.extensions.version")
		 != null;

	static {
		// Loads the native library that backs the native methods; a load failure is only logged.
		try {
			Logger.log("JSR120 static initialization called");
			VM.loadLibrary("j9sms11");
			Logger.log("JSR120 - sms.Connection: j9sms11 library was loaded.", 2);
		} catch (Exception e) {
			Logger.log(new StringBuffer("JSR120 - sms.Connection: failed to load j9sms11 library. e=").append(e).toString(), 6);
		}
	}
}
