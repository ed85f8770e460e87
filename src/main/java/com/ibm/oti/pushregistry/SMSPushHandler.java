/*
 * Delivers incoming SMS push messages to the MIDlet registered for them. register and unregister
 * keep entries by connection string, and start opens that connection and listens on it.
 * notifyIncomingMessage filters a received message by sender, stops listening and launches the
 * MIDlet. The message itself is handed over through a local datagram port: a fresh handler
 * instance on its own thread answers a three-request exchange with a text header and then the
 * payload. consumeSMS plays the requesting side when start finds such a thread still waiting.
 */
package com.ibm.oti.pushregistry;

import com.ibm.ive.logging.Logger;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SMSPushHandler implements IPushHandler, MessageListener, Runnable {
	/**
	 * Local datagram port on which run serves the message and consumeSMS requests it; both sides
	 * must use the same value.
	 */
	public static final String WMA2AMS = "6311";
	/**
	 * Name of the system property passed to the launched MIDlet, built in notifyIncomingMessage as
	 * -DSMSPushIndex=<port>.
	 */
	public static final String SMSPUSHOPTION = "SMSPushIndex";// for find midlet.
	/**
	 * Maps each registered connection string to its Entry; a second register with the same string
	 * replaces the earlier entry.
	 */
	private Hashtable pushentries;
	/**
	 * Maps each started Entry to the MessageConnection opened for it; stop removes and closes it,
	 * and getEntryFromConnection searches it in reverse.
	 */
	private Hashtable pushconnections;
	/**
	 * Header and payload bytes that run sends; they are set only on the per-message instance built
	 * in notifyIncomingMessage, never on the listener itself.
	 */
	private byte[] content, data;

	public SMSPushHandler() {
		pushentries = new Hashtable();
		pushconnections = new Hashtable();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.oti.pushregistry.IPushHandler#register(com.ibm.oti.pushregistry.Entry)
	 */
	public void register(final Entry anEntry) {
		pushentries.put(anEntry.getConnection(), anEntry);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.oti.pushregistry.IPushHandler#start(com.ibm.oti.pushregistry.Entry)
	 */
	public void start(final Entry anEntry) {
		// Open a connection for each of the push entries and set ourselves as
		// the message listener
		try {
			// A thread still alive from an earlier message means its header and payload were never
			// requested; consumeSMS(0) performs the exchange so that thread can finish and free
			// the port before listening resumes.
			if ((anEntry.getThread() != null) && (anEntry.getThread().isAlive())) {
				System.out.println("SMSPushHandler.start Entry.thread is alive: " + anEntry.getThread().isAlive());
				consumeSMS(0);
				System.out.println("SMSPushHandler.start Entry.thread is alive: After consumeSMS.");
				anEntry.setThread(null);
			}

			// a message that came before was handed on or consumed
			anEntry.setData(false);
			// If open throws, the entry is not put into pushconnections, so a later stop finds
			// nothing to close for it.
			final MessageConnection connection =
				(MessageConnection) Connector.open(anEntry.getConnection());
			// The same handler listens on every opened connection, which is why
			// notifyIncomingMessage has to map the connection back to its Entry.
			connection.setMessageListener(this);
			pushconnections.put(anEntry, connection);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.oti.pushregistry.IPushHandler#stop(com.ibm.oti.pushregistry.Entry)
	 */
	public void stop(final Entry anEntry) {
		// Remove the entry and close the connection (prevents more incoming
		// messages)
		MessageConnection connection = (MessageConnection) pushconnections.remove(anEntry);
		// An entry that was never started, or was already stopped, has no connection and is left
		// alone.
		if (connection != null) {
			try {
				connection.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			connection = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.oti.pushregistry.IPushHandler#unregister(com.ibm.oti.pushregistry.Entry)
	 */
	public void unregister(final Entry anEntry) {
		// Remove the entry
		pushentries.remove(anEntry.getConnection());
	}

	/**
	 * Finds the push entry whose open connection is the given one.
	 */
	private Entry getEntryFromConnection(final MessageConnection aConnection) {
		System.out.println("SMSPushHandler.getEntryFromConnection Entry: " + aConnection);
		// contains tests the map's values, so the search is skipped when the connection is not one
		// opened by start; the loop then compares by identity, not equals.
		if ( pushconnections.contains(aConnection) ) {
			Object entryKey;
			MessageConnection connection;
			for (Enumeration entryKeys = pushconnections.keys(); entryKeys.hasMoreElements();) {
				entryKey = entryKeys.nextElement();
				connection = (MessageConnection) pushconnections.get(entryKey);
				System.out.println("SMSPushHandler.getEntryFromConnection return connection: " + connection + " from " + entryKey);
				if ( connection == aConnection ) {
					System.out.println("SMSPushHandler.getEntryFromConnection return Entry: " + entryKey);
					return (Entry) entryKey;
				}
			}
		}
		System.out.println("SMSPushHandler.getEntryFromConnection return NULL Entry for " + aConnection);
		return null;
	}

	/**
	 * Implement the MessageListener interface so we can get these pushes
	 */
	public void notifyIncomingMessage(final MessageConnection aConnection) {
		// The cast to the platform's SMS connection class supplies the server port, which goes
		// into the header sent to the MIDlet.
		int port = ((com.ibm.oti.connection.sms.Connection)aConnection).getServerPort();
		Entry anEntry = getEntryFromConnection(aConnection);
		System.out.println("In SMSPushHandler.notifyIncomingMessage() from port: " + port + "|" +  anEntry);
		// The flag is raised before receive and lowered again only when the sender fails the
		// filter; start clears it when listening resumes.
		anEntry.setData(true);
		try {
			int messageData = 0;
			String message1 = null;
			byte[] message2 = null;
			Message message = aConnection.receive();
			String address = message.getAddress();
			// Messages from senders that fail the entry's filter are received and dropped, and the
			// connection stays open so later messages still arrive.
			if (!matches(anEntry.getFilter(), address)) {
				anEntry.setData(false);
				return;
			}
			String timestamp = message.getTimestamp().toString();
			// Text payloads are sent as their getBytes bytes under header type 0, binary payloads
			// as they are under type 1; any other message type is dropped after being received.
			if (message instanceof TextMessage){
				messageData = 1;
				message1 = ((TextMessage)message).getPayloadText();
			}
			else if (message instanceof BinaryMessage){
				messageData = 0;
				message2 = ((BinaryMessage) message).getPayloadData();
			}
			else
				return;
			// A separate instance carries this message's header and payload, so the thread's run
			// reads its own content and data fields.
			SMSPushHandler sender = new SMSPushHandler();
			if (messageData != 0) {
				sender.content = new StringBuffer("0").append(";").append(address.getBytes().length).append(";").append(address)
						.append(";").append(timestamp.getBytes().length).append(";").append(timestamp).append(";").append("size:")
						.append(message1.getBytes().length).append(";").append(port).append(";").toString().getBytes();
				sender.data = message1.getBytes();
			} else {
				sender.content = new StringBuffer("1").append(";").append(address.getBytes().length).append(";").append(address)
						.append(";").append(timestamp.getBytes().length).append(";").append(timestamp).append(";").append("size:")
						.append(message2.length).append(";").append(port).append(";").toString().getBytes();
				sender.data = message2;
			}
			// setThread lets a later start see whether this exchange is still pending.
			Thread thread = new Thread(sender);
			anEntry.setThread(thread);
			thread.start();
			// Spins until the thread is running, so the Entry holds a live thread by the time
			// listening stops and the MIDlet is launched.
			while (!thread.isAlive()){
				Thread.yield();
			}
			// Listening stops before the launch; the connection is reopened only when start is
			// called again for this entry.
			stop(anEntry);
			String midletIndex = new StringBuffer("-D").append(SMSPUSHOPTION).append("=").append(anEntry.getConnection().substring(7)).toString();
			PushRegistry.getDefault().runMidlet(anEntry, midletIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Whether the sender's number in an address "sms://[+]number[:port]" matches the filter, in
	 * which '*' stands for any digits and '?' for one.
	 */
	static boolean matches(String filter, String address) {
		String number = address.substring(address.startsWith("sms://+") ? 7 : 6);
		if (number.indexOf(':') >= 0)
			number = number.substring(0, number.indexOf(':'));
		return filter == null || matches(filter, 0, number, 0);
	}

	/**
	 * Recursive matcher: f and n index the next unmatched character of filter and number, and both
	 * must reach their ends together.
	 */
	static boolean matches(String filter, int f, String number, int n) {
		if (f == filter.length())
			return n == number.length();
		char c = filter.charAt(f);
		// A star first matches nothing, then tries swallowing one more digit; with filter 12* and
		// number 12345 the star finally absorbs 345.
		if (c == '*')
			return matches(filter, f + 1, number, n) || n < number.length() && matches(filter, f, number, n + 1);
		// Any other filter character must pair with exactly one digit, '?' with any and a digit
		// with itself, so 1?3 matches 123 but not 1234.
		return n < number.length() && (c == '?' || c == number.charAt(n)) && matches(filter, f + 1, number, n + 1);
	}

	/**
	 * Thread body: hands the message header and then its payload to the
	 * local datagram client that asks for them.
	 */
	public void run() {
		try {
			// Opens the serving side on the local port; each send goes back to the address of the
			// request just received, so it answers whichever client asked.
			DatagramConnection connection =
				(DatagramConnection) Connector.open("datagram://:" + WMA2AMS);
			try {
			Datagram datagram = connection.newDatagram(connection.getMaximumLength());
			// Three requests are awaited: the first is answered with the header, the second with
			// the payload, and the third only ends the exchange, matching the hi1, hi2 and hi3
			// sends in consumeSMS.
			connection.receive(datagram);
			datagram =
				connection.newDatagram(content, content.length, datagram.getAddress());
			connection.send(datagram);
			datagram = connection.newDatagram(connection.getMaximumLength());
			connection.receive(datagram);
			datagram =
				connection.newDatagram(data, data.length, datagram.getAddress());
			connection.send(datagram);
			datagram = connection.newDatagram(connection.getMaximumLength());
			connection.receive(datagram);
			} finally {
				// The finally closes the port even when a receive or send fails.
				connection.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drains a pending SMS push message from the local datagram port and
	 * returns its payload.
	 */
	private byte[] consumeSMS(int isWmaAlive) {
		byte[] result1 = null;
		Logger.log("SMSPushHandler: consumeSMS(): Entered.", 1);

		try {
			// The connection is opened while the current entity has no permission manager, and the
			// finally puts the saved one back even if open throws.
			PermissionManager pm =BaseEntity.getCurrentBaseEntity().getPermissionManager();
			BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
			DatagramConnection connection;
			try {
				connection = (DatagramConnection) Connector.open("datagram://localhost:" + WMA2AMS);
			} finally {
				BaseEntity.getCurrentBaseEntity().setPermissionManager(pm);
			}
			// hi1 asks the serving thread for the header; if sending it fails, null is returned.
			Datagram datagram = connection.newDatagram("hi1".getBytes(), "hi1".length());
			try {
				connection.send(datagram);
			}
			catch (IOException e) {
				return null;
			}

			datagram = connection.newDatagram(connection.getMaximumLength());
			connection.receive(datagram);

			// Only the first getLength bytes of the received buffer belong to the header.
			int conLengh = datagram.getLength();
			byte[] data = datagram.getData();
			
			final String reply = "hi2";
			datagram = connection.newDatagram(reply.getBytes(), reply.length());
			connection.send(datagram);
			datagram = connection.newDatagram(connection.getMaximumLength());
			connection.receive(datagram);
			int conLengh1 = datagram.getLength();
			byte[] data1 = datagram.getData();
			// The payload is copied out because the receive buffer is sized to the maximum
			// datagram length; this copy is the return value.
			result1 = new byte[conLengh1];
			System.arraycopy(data1, 0, result1, 0, conLengh1);

			// hi3 answers run's third receive, letting that thread close its port and end.
			final String bye = "hi3";
			datagram = connection.newDatagram(bye.getBytes(), bye.length());
			connection.send(datagram);

			connection.close();
			connection = null;
			int index = 0;
			//Header format: type;addressLength;address;timestampLength;timestamp;size:messageLength;port;
			
			int sender,timestamp,length;
		    String smsAddress,smsTimeStamp,smsPort;
		     if( conLengh > 1 && (((data[0] == '0')&& (data[1] == ';')) || (data[0] != '1') || (data[1] == ';')) ){}
		   

		     // Parsing begins at index 2, past the one-character type and its separator; each loop
		     // stops at the next ';' or at the end of the header.
		     index = 2;
		     sender = 0;
		     while (index < conLengh && data[index] != ';') {  //Get  sender length			
				sender*=10;
			  // Digits are accumulated in base 10 from their ASCII values, so 1 then 0 gives 10.
			  sender+=(data[index]-0x30);
			  index++;
			}
			
  		   	index++;
		    smsAddress = "";
		    while (index < conLengh && data[index] != ';'){  //Get  source address			
			  smsAddress += (char)data[index];
			  index++;
		    }

	  		index++;
	  		timestamp = 0;
		    while (index < conLengh && data[index] != ';') {  //Get  timestamp length			
			  timestamp*=10;
			  timestamp+=(data[index]-0x30);
			  index++;
		    }

  			 index++;
		    smsTimeStamp = "";
		    while (index < conLengh && data[index] != ';') {  //Get timestamp.			
			  smsTimeStamp += (char)data[index];
			  index++;
		    }
            	   	
		    // Skips the ';' ending the timestamp plus the five characters of size:, landing on the
		    // first digit of the payload length.
		    index += 6;
		    length = 0;
		    while (index < conLengh && data[index] != ';') {  //Get   size of the message.			
			  length*=10;
			  length+=(data[index]-0x30);
			  index++;
		    }              
		    smsPort = "";
		    Logger.log("[SMSPushHandler]:consumeSMS:conLengh|index = " + conLengh+"|"+index );
		    // When the length field ends at the last byte or beyond, there is no port field and
		    // the payload is returned at once.
		    if ( conLengh-1 <= index ) return result1;
		    index++;
		    while (index < conLengh && data[index] != ';')  { //Get   server port.			
			  smsPort += (char)data[index];
			  index++;
			}
		    Logger.log("[SMSPushHandler]:consumeSMS:destPort=" + smsPort);
	    	return result1;
		}
		catch (IOException e) {
			// An I/O failure anywhere in the exchange returns null instead of a payload.
			Logger.log("SMSPushHandler: consumeSMS:exception:" + e, 5);
			e.printStackTrace();
			return null;
		}
	}
}
