/*
 * startApp blocks in receive() for the first message, prints it as text, and only then registers
 * the MIDlet as listener. So it is the next arrival that reaches notifyIncomingMessage, which
 * reads it as binary, prints its byte count and ends the MIDlet. A message of the other type fails
 * its cast, and the exception is only printed.
 */
package midlets;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/** A MIDlet of the SMS tests: on port 5402, receives a text, then a binary message through a listener. */
public class SmsReceiver extends MIDlet implements MessageListener {

	protected void startApp() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://:5402");
			System.out.println("Received: " + ((TextMessage) connection.receive()).getPayloadText());
			connection.setMessageListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyIncomingMessage(MessageConnection connection) {
		try {
			System.out.println("Heard: " + ((BinaryMessage) connection.receive()).getPayloadData().length + " bytes");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed receive or cast, so the first notification always ends the
		// MIDlet.
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
