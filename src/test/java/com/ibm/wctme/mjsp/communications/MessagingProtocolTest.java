/*
 * Drives ManagementServer.serve over a loopback socket from a script and plays the other end with
 * MessagingProtocolInputStream and MessagingProtocolOutputStream. Each message is a request id and
 * a command followed by its arguments, and a reply repeats the id and command. The install and
 * list lines go out as requests, the settings line supplies the answer to a GET_PERM_SETTINGS
 * request, and every message is logged, with > for what the server sent and < for what it read.
 */
package com.ibm.wctme.mjsp.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import device.ManagementServer;

public class MessagingProtocolTest {

	@Test
	public void requestsRepliesAndAPermissionAnswerCrossTheServerIntact() throws Exception {
		// Port 0 takes a free port; the backlog is 1 and the socket is bound to loopback only.
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		Thread server = new Thread(new Runnable() {
			public void run() {
				try {
					ManagementServer.serve(listener, new BufferedReader(new StringReader(
						"settings domain=trusted javax.microedition.io.Connector.http,ask,x,always\n"
						+ "install suite.jar \"\" 5\nlist\nwait 100\n")), new PrintStream(log, true));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		MessagingProtocolInputStream in = new MessagingProtocolInputStream(new DataInputStream(socket.getInputStream()));
		MessagingProtocolOutputStream out = new MessagingProtocolOutputStream(new DataOutputStream(socket.getOutputStream()));

		assertEquals(0, in.readInt());
		assertEquals(IMessagingProtocol.INSTALL_MIDLET_SUITE, in.readInt());
		assertEquals("suite.jar", in.readString());
		assertEquals("", in.readString());
		assertEquals(5L, in.readLong());
		out.writeInt(0);
		out.writeInt(IMessagingProtocol.INSTALL_MIDLET_SUITE);
		// The reply to install request 0 carries one int, 900, which is logged as "< 0 0 900".
		out.writeInt(900);

		assertEquals(1, in.readInt());
		assertEquals(IMessagingProtocol.GET_RUNNING_INSTANCES, in.readInt());
		out.writeInt(1);
		out.writeInt(IMessagingProtocol.GET_RUNNING_INSTANCES);
		out.writeIntArray(new int[] {0, 2});
		out.writeLongArray(new long[] {5, 6});
		// A null array is sent and logged as [].
		out.writeIntArray(null);

		// Here the client sends its own request, id 7. The server answers from the settings line
		// as two string arrays: the comma list, then the domain=trusted pair.
		out.writeInt(7);
		out.writeInt(IMessagingProtocol.GET_PERM_SETTINGS);
		out.writeLong(5);
		assertEquals(7, in.readInt());
		assertEquals(IMessagingProtocol.GET_PERM_SETTINGS, in.readInt());
		assertEquals(5L, in.readLong());
		assertArrayEquals(new String[] {"javax.microedition.io.Connector.http", "ask", "x", "always"}, in.readStringArray());
		assertArrayEquals(new String[] {"domain", "trusted"}, in.readStringArray());
		try {
			in.readInt();
		} catch (EOFException e) {
			// the script ended and the server closed the connection
		}
		// Joined before the log is read, so that all of the server's writes are done.
		server.join(5000);
		socket.close();
		listener.close();

		assertEquals("> 0 0 suite.jar  5\n< 0 0 900\n> 1 8\n< 1 8 [0,2] [5,6] []\n< 7 100 5\n"
			+ "> 7 100 5 [javax.microedition.io.Connector.http,ask,x,always] [domain,trusted]\n", log.toString());
	}
}
