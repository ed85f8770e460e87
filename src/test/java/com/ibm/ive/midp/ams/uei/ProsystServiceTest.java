/*
 * Drives the AMS's device-management service from end to end. startAmsAndServer starts the AMS
 * with the service enabled and removes every suite, then serve runs ManagementServer on a loopback
 * port in a background thread. The test feeds script lines to the server through a pipe with send
 * and checks the server's printout with hear. hear moves a shared cursor, gHeard, so each expected
 * text must begin exactly where the previous one ended. TelecaServiceTest reuses serve, send, hear
 * and shutdownAms, together with their static state.
 */
package com.ibm.ive.midp.ams.uei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.wctme.mjsp.communications.GetMidletPropertiesRequest;

import device.ManagementServer;

/**
 * ProsystService, added by the property AmsService-com.ibm.wctme.mjsp.communications.ProsystService,
 * in the AMS of the command line's tests, against the stand-in device-management server on port
 * 7034. The server attaches the example suite under the id 5 and runs its MIDlet.
 */
public class ProsystServiceTest {

	/**
	 * The JAR path and the JAD path joined by one space, the form that the script's install and
	 * update lines take.
	 */
	static final String SUITE = new File(UEIHandlerTest.JAD.getParentFile(), "counter.jar") + " " + UEIHandlerTest.JAD;

	static ServerSocket gListener;
	static PipedWriter gScript;
	/**
	 * Never cleared, so gHeard counts characters from the first byte the server ever printed in
	 * this JVM.
	 */
	static ByteArrayOutputStream gConversation = new ByteArrayOutputStream();

	@BeforeClass
	public static void startAmsAndServer() throws Exception {
		// The leading space matters because startServerAndAms appends this string to OPTIONS.
		UEIHandlerTest.startServerAndAms(" -DAmsService-com.ibm.wctme.mjsp.communications.ProsystService=1");
		UEIHandlerTest.uei("-Xjam:remove=all");
		serve(7034);
	}

	/** Starts the stand-in server on the port; send gives it script lines, hear checks its printout. */
	static void serve(int port) throws Exception {
		// Backlog of one, loopback only; if the fixed port is taken, the constructor throws and
		// the class setup fails.
		gListener = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		gScript = new PipedWriter();
		// The reader is connected before the thread starts, so send can write as soon as serve
		// returns.
		final BufferedReader script = new BufferedReader(new PipedReader(gScript));
		new Thread(new Runnable() {
			public void run() {
				try {
					// Autoflush makes each printed line reach gConversation without an explicit
					// flush, where hear polls for it.
					ManagementServer.serve(gListener, script, new PrintStream(gConversation, true));
				} catch (Exception e) {
					// A failure here is only printed; the test then fails when hear times out.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@AfterClass
	public static void shutdownAms() throws Exception {
		// Closing the writer gives the server's script reader end of input, and closing the
		// listener ends its accept, before the AMS is shut down.
		gScript.close();
		gListener.close();
		UEIHandlerTest.shutdownAms();
	}

	@Test(timeout = 180000)
	public void operationsOfTheServerActOnTheSuiteAndItsMidlet() throws Exception {
		// Installs the same suite twice under id 5, asks rms for ids 5 and 6, and starts with the
		// arguments a and b; each expected line pair below must appear in exactly this order.
		send("install " + SUITE + " 5\ninstall " + SUITE + " 5\nrms 5\nrms 6\nstart 1 5 a b\n");
		hear("> 0 0 " + SUITE + " 5\n< 0 0 900\n> 1 0 " + SUITE + " 5\n< 1 0 4099\n> 2 14 5\n< 2 14 0 0 0\n"
			+ "> 3 14 6\n< 3 14 4097 -1 -1\n> 4 2 1 5 [a,b]\n< 4 2 0 0\n");
		// The launch must show in the log and the Counter form on the screen before the properties
		// queries are sent.
		UEIHandlerTest.awaitLog("Notification of midlet launched: Counter - Example - example.CounterMidlet");
		UEIHandlerTest.await(UEIHandlerTest.SCREEN, 0, "== Counter\n");

		// The found request reports result 0 and carries the arguments a and b given with start;
		// the unknown class reports 1.
		GetMidletPropertiesRequest found = properties("example.CounterMidlet"), missing = properties("example.Other");
		assertEquals(0, found.getResult());
		assertArrayEquals(new String[] { "a", "b" }, found.getProperties());
		assertEquals(1, missing.getResult());

		send("list\npause 0\nresume 9\nforeground 9\nbackground 9\ndestroy 9\nuninstall 5\n");
		// "< 0 10 0" falls between the pause request and its answer; because hear matches a
		// prefix, this interleaving must stay as it is.
		hear("> 5 8\n< 5 8 [1] [5] [0]\n> 6 4 0\n< 0 10 0\n< 6 4 0\n> 7 5 9\n< 7 5 4100\n> 8 6 9\n< 8 6 4100\n"
			+ "> 9 7 9\n< 9 7 4100\n> 10 3 9\n< 10 3 4100\n> 11 1 5\n< 11 1 4096\n");

		// Exit from the keypad ends the MIDlet, and the server prints one line for that.
		UEIHandlerTest.key("menu Exit");
		hear("< 1 9 0\n");
		UEIHandlerTest.awaitLog("Notification of midlet suite shutdown: Counter - Example");
		// After the suite has shut down, list returns empty brackets and the same uninstall 5 gets
		// a different answer from the earlier one.
		send("list\nupdate " + SUITE + " 6 5 1\nuninstall 5\n");
		hear("> 12 8\n< 12 8 [] [] []\n> 13 13 " + SUITE + " 6 5 1\n< 13 13 900\n> 14 1 5\n< 14 1 4097\n");

		// the service is the launch handler: a launch of the AMS goes to the server as a start request
		UEIHandlerTest.uei("-Xjam:launchSuite=Counter,Example");
		send("wait 12\nuninstall 6\n");
		hear("< 2 12 -1 6 []\n> 15 1 6\n< 15 1 0\n");
	}

	/** The AMS's GetMidletProperties request, sent as a client of its socket; returns the answered request. */
	static GetMidletPropertiesRequest properties(String className) throws Exception {
		// 9095 is the AMS's fixed socket port, the same one that UEIHandlerTest waits on.
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), 9095);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// The exchange opens with this int; the reply must start with 0x01020301, and the int
			// after it is read but not checked.
			out.writeInt(0x01020300);
			new GetMidletPropertiesRequest("Counter", "Example", className).writeRequest(out);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			assertEquals(0x01020301, in.readInt());
			in.readInt();
			// The cast throws ClassCastException if the AMS answers with another request type.
			return (GetMidletPropertiesRequest) SerializableRequest.readNextRequest(in);
		} finally {
			// Closed in finally, so a failed assert does not leave the connection open.
			socket.close();
		}
	}

	static void send(String lines) throws Exception {
		gScript.write(lines);
		// The flush wakes the server thread, which is blocked reading the pipe.
		gScript.flush();
	}

	/**
	 * Number of characters of gConversation already matched by hear.
	 */
	static int gHeard;

	/** Waits until the server's printout goes on with the text. */
	static void hear(String text) throws Exception {
		String after = "";
		// Polls every 100 ms for up to 600 rounds, about 60 s; startsWith means any extra output
		// printed before the text makes the wait fail.
		for (int i = 0; i < 600 && !after.startsWith(text); i++) {
			Thread.sleep(100);
			after = gConversation.toString().substring(gHeard);
		}
		assertTrue(after, after.startsWith(text));
		// Reached only after the assert passes, so on failure the cursor stays where it was.
		gHeard += text.length();
	}
}
