package com.ibm.oti.pushregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.ILaunchHandler;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.oti.connection.sms.ConnectionTest;
import com.ibm.oti.lang.Entity;

public class PushRegistryTest {
	static final Vector gLaunches = new Vector();
	static final PushRegistry gRegistry = PushRegistry.getDefault();

	@BeforeClass
	public static void boot() throws Exception {
		ConnectionTest.boot();
		gRegistry.registerHandlerFactory("sms", new SMSPushService());
		MidletSuiteLauncher.getDefault().setLaunchHandler(new ILaunchHandler() {
			public boolean launchMidletSuite(MidletSuiteInfo info, String midlet, String extraArgs) {
				gLaunches.addElement(midlet + " " + extraArgs);
				return true;
			}
		});
	}

	static void send(String from, String url, String text) throws Exception {
		System.setProperty("device.sms.number", from);
		MessageConnection client = (MessageConnection) Connector.open(url);
		TextMessage message = (TextMessage) client.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText(text);
		client.send(message);
		client.close();
	}

	static void waitFor(boolean launched) throws Exception {
		for (int i = 0; i < 100 && gLaunches.isEmpty() == launched; i++)
			Thread.sleep(50);
	}

	@Test
	public void anSmsFromASenderTheFilterAcceptsLaunchesTheMidletWhichReadsIt() throws Exception {
		MidletSuiteInfo info = new MidletSuiteInfo();
		info.getAppProperties().put("MIDlet-Push-1", "sms://:5200, test.Receiver, 555*");
		gRegistry.midletSuiteInstalled(info, false);
		assertEquals("555*", gRegistry.getFilter("sms://:5200"));
		assertEquals("test.Receiver", gRegistry.getMIDletClassName("sms://:5200"));

		gLaunches.clear();
		send("4440000", "sms://5551234:5200", "refused");
		File port = new File(System.getProperty("device.sms"), "5200");
		for (int i = 0; i < 100 && port.list().length > 0; i++)
			Thread.sleep(50);
		Thread.sleep(300);
		assertTrue(gLaunches.isEmpty());
		send("5550001", "sms://5551234:5200", "accepted");
		waitFor(true);
		assertEquals("test.Receiver -DSMSPushIndex=5200", gLaunches.elementAt(0));

		// the launched MIDlet, given SMSPushIndex, opens the port and gets the message from the AMS
		final Object[] received = new Object[1];
		MidletEntity midlet = new MidletEntity(null);
		midlet.setMidletSuiteId(new com.ibm.oti.midlet.help.MidletSuiteId("Pushed", "Test"));
		System.setProperty("SMSPushIndex", "5200");
		midlet.setMidletManager(new MidletManager(System.getProperty("java.home") + "/lib/jclMidp20/AMS.jad"));
		Thread reader = new Thread() {
			public void run() {
				try {
					MessageConnection connection = (MessageConnection) Connector.open("sms://:5200");
					received[0] = connection.receive();
					connection.close();
				} catch (Exception e) {
					received[0] = e;
				}
			}
		};
		Entity.setThreadsEntity(reader, midlet);
		reader.start();
		reader.join(5000);
		System.getProperties().remove("SMSPushIndex");
		assertEquals("accepted", ((TextMessage) received[0]).getPayloadText());
		assertEquals("sms://5550001", ((TextMessage) received[0]).getAddress());
	}

	@Test
	public void anAlarmLaunchesItsMidletAtItsTimeAndExpires() throws Exception {
		Entry entry = new Entry("7test.Alarmed", "test.Alarmed", null, new MidletSuiteInfo());
		PushAlarmHandler handler = new PushAlarmHandler();
		entry.setHandler(handler);
		gRegistry.registerConnection(entry);
		gLaunches.clear();
		assertEquals(0, handler.restart(System.currentTimeMillis() + 500));
		Thread.sleep(200);
		assertTrue(gLaunches.isEmpty());
		waitFor(true);
		assertEquals("test.Alarmed null", gLaunches.elementAt(0));
		assertNull(gRegistry.getMIDletClassName("7test.Alarmed"));
	}
}
