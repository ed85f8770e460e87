/*
 * Sends SMS text and binary messages between MessageConnections opened through Connector in one
 * JVM, and checks segment counting and the cancelling of a blocked receive. The class setup points
 * device.sms at an sms-test directory under java.home. It also installs a MidletEntity, with a
 * suite id and a MidletManager, as the entity of the test thread that opens the connections. Each
 * test uses its own port.
 */
package com.ibm.oti.connection.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.midlet.help.MidletSuiteId;

public class ConnectionTest {

	@BeforeClass
	public static void boot() throws Exception {
		device.Launcher.boot();
		System.setProperty("device.sms", new File(System.getProperty("java.home"), "sms-test").getPath());
		MidletEntity entity = new MidletEntity(null);
		entity.setMidletSuiteId(new MidletSuiteId("SmsTest", "Test"));
		entity.setMidletManager(new MidletManager(System.getProperty("java.home") + "/lib/jclMidp20/AMS.jad"));
		Entity.setThreadsEntity(Thread.currentThread(), entity);
	}

	@Test
	public void textAndBinaryReachTheConnectionListeningOnThePort() throws Exception {
		// A URL with only a port makes a server that receives on 5100; the client URL names a
		// number and that port as the destination.
		MessageConnection server = (MessageConnection) Connector.open("sms://:5100");
		MessageConnection client = (MessageConnection) Connector.open("sms://5551234:5100");
		TextMessage text = (TextMessage) client.newMessage(MessageConnection.TEXT_MESSAGE);
		text.setPayloadText("hello");
		client.send(text);
		Message received = server.receive();
		assertEquals("hello", ((TextMessage) received).getPayloadText());
		assertEquals("sms://5550000", received.getAddress());

		final Vector heard = new Vector();
		// Once a listener is set, the next message is taken inside notifyIncomingMessage.
		// Exceptions are stored too, so a failed receive shows up in the cast below instead of an
		// empty vector.
		server.setMessageListener(new MessageListener() {
			public void notifyIncomingMessage(MessageConnection connection) {
				try {
					heard.addElement(connection.receive());
				} catch (Exception e) {
					heard.addElement(e);
				}
			}
		});
		BinaryMessage binary = (BinaryMessage) client.newMessage(MessageConnection.BINARY_MESSAGE);
		binary.setPayloadData(new byte[] { 1, 2, 3 });
		client.send(binary);
		// Polls at most 100 times at 50 ms, about five seconds, for the listener thread to
		// deliver.
		for (int i = 0; i < 100 && heard.isEmpty(); i++)
			Thread.sleep(50);
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((BinaryMessage) heard.elementAt(0)).getPayloadData());
		client.close();
		server.close();
	}

	@Test
	public void textOutsideTheGsmAlphabetTakesMoreSegments() throws Exception {
		MessageConnection client = (MessageConnection) Connector.open("sms://5551234:5101");
		TextMessage text = (TextMessage) client.newMessage(MessageConnection.TEXT_MESSAGE);
		text.setPayloadText("abcdefghij".repeat(10));
		// 100 characters fit in one 160-character GSM 7-bit segment, but a UCS-2 segment holds
		// only 70, so the Cyrillic text needs two.
		assertEquals(1, client.numberOfSegments(text));
		text.setPayloadText("абвгдеёжзи".repeat(10));
		assertEquals(2, client.numberOfSegments(text));
		client.close();
	}

	@Test
	public void closingTheConnectionEndsABlockedReceive() throws Exception {
		final MessageConnection server = (MessageConnection) Connector.open("sms://:5102");
		final Object[] outcome = new Object[1];
		Thread receiver = new Thread() {
			public void run() {
				try {
					outcome[0] = server.receive();
				} catch (Exception e) {
					outcome[0] = e;
				}
			}
		};
		receiver.start();
		// The pause lets the receiver thread block in receive before close; close must then end
		// that call with an InterruptedIOException, which the thread stores.
		Thread.sleep(200);
		server.close();
		receiver.join(5000);
		assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof InterruptedIOException);
	}
}
