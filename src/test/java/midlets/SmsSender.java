/*
 * Opens one client connection to number 5550000 and sends the text "hello" first, then three
 * bytes, in the order SmsReceiver reads them, then closes the connection. The MIDlet ends
 * afterwards even when opening or sending threw; the exception is only printed.
 */
package midlets;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** A MIDlet of the SMS tests: sends a text and a binary message to port 5402. */
public class SmsSender extends MIDlet {

	protected void startApp() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://5550000:5402");
			TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			text.setPayloadText("hello");
			connection.send(text);
			BinaryMessage binary = (BinaryMessage) connection.newMessage(MessageConnection.BINARY_MESSAGE);
			binary.setPayloadData(new byte[] { 1, 2, 3 });
			connection.send(binary);
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
