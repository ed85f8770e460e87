/*
 * Creates messages of a given type, sends and receives them, counts the segments a message needs,
 * and registers a listener for arrivals.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * A connection that sends and receives messages, as Connector.open gives it for a message URL:
 * a client connection ("sms://number[:port]") sends, a server connection ("sms://:port")
 * receives the messages that arrive on its port, and sends as well.
 */
public interface MessageConnection extends Connection {

	/**
	 * The type strings newMessage takes, choosing a text or a binary message.
	 */
	public static final String TEXT_MESSAGE = "text"; //$NON-NLS-1$
	public static final String BINARY_MESSAGE = "binary"; //$NON-NLS-1$

	public Message newMessage(String type);

	public Message newMessage(String type, String address);

	public void send(Message msg) throws IOException, InterruptedIOException;

	public Message receive() throws IOException, InterruptedIOException;

	public void setMessageListener(MessageListener listener) throws IOException;

	public int numberOfSegments(Message msg);
}
