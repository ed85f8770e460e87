/*
 * listConnections(true) gives the connections with data waiting. Each one is opened, one text
 * message is received and printed with its sender, and the connection is closed. A failure on one
 * connection prints its stack trace and moves on to the next. When nothing is pending it prints
 * that instead, then ends.
 */
package midlets;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** A MIDlet of the SMS push tests: prints the messages that launched it, or that none did. */
public class PushTarget extends MIDlet {

	protected void startApp() {
		String[] pending = PushRegistry.listConnections(true);
		for (int i = 0; i < pending.length; i++) {
			try {
				MessageConnection connection = (MessageConnection) Connector.open(pending[i]);
				TextMessage message = (TextMessage) connection.receive();
				System.out.println("Pushed on " + pending[i] + ": " + message.getPayloadText() + " from " + message.getAddress());
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pending.length == 0)
			System.out.println("Started without push data");
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
