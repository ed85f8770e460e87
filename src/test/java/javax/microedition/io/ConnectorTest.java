/*
 * Checks Connector.open for http and socket URLs against real loopback peers, and the refusal of
 * an unknown scheme. An in-process JDK HttpServer answers two paths. A ServerSocketConnection on a
 * free port talks to a SocketConnection through a second thread.
 */
package javax.microedition.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.multimidlet.BaseEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ConnectorTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
		Entity.setThreadsEntity(Thread.currentThread(), BaseEntity.createDefaultEntity(null));
	}

	@Test
	public void anHttpGetReturnsTheStatusHeadersAndBody() throws Exception {
		// Port 0 picks a free port, which is read back through getAddress to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/suite.jad", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Echoes the request method in a header so the test can see that opening the URL
				// sent a GET.
				exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
				// A 203 status and a declared length of 5 give getResponseCode and getLength fixed
				// values to check.
				exchange.sendResponseHeaders(203, 5);
				exchange.getResponseBody().write("hello".getBytes());
				exchange.close();
			}
		});
		server.createContext("/missing.jad", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(404, 7);
				exchange.getResponseBody().write("missing".getBytes());
				exchange.close();
			}
		});
		server.start();
		try {
			HttpConnection http = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/suite.jad", Connector.READ, true);
			assertEquals(HttpConnection.HTTP_NOT_AUTHORITATIVE, http.getResponseCode());
			assertEquals("GET", http.getHeaderField("X-Method"));
			assertEquals(5, http.getLength());
			InputStream in = http.openInputStream();
			// The stream is opened before close and read after it; the body must still come
			// through in full.
			http.close();
			assertEquals("hello", new String(in.readAllBytes()));

			// an error status still gives its page
			http = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.jad");
			assertEquals(HttpConnection.HTTP_NOT_FOUND, http.getResponseCode());
			assertEquals("missing", new String(http.openInputStream().readAllBytes()));
			http.close();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aSocketServerAcceptsAClientAndBytesGoBothWays() throws Exception {
		// Port 0 makes the connection pick a free port, which getLocalPort returns.
		final ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:0");
		final String[] received = new String[1];
		Thread serving = new Thread(new Runnable() {
			public void run() {
				try {
					// Accepts one client, answers its UTF string with "pong" and closes. On
					// failure the exception text goes into received[0], so the final assertion
					// shows it.
					StreamConnection client = server.acceptAndOpen();
					DataInputStream in = client.openDataInputStream();
					received[0] = in.readUTF();
					DataOutputStream out = client.openDataOutputStream();
					out.writeUTF("pong");
					out.close();
					in.close();
					client.close();
				} catch (Exception e) {
					received[0] = e.toString();
				}
			}
		});
		serving.start();
		SocketConnection socket = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
		DataOutputStream out = socket.openDataOutputStream();
		out.writeUTF("ping");
		// Flushed so the server's readUTF gets the bytes while this thread goes on to read the
		// reply.
		out.flush();
		DataInputStream in = socket.openDataInputStream();
		assertEquals("pong", in.readUTF());
		// -1 because the server closed its side after writing.
		assertEquals(-1, in.read());
		serving.join();
		assertEquals("ping", received[0]);
		assertEquals("127.0.0.1", socket.getAddress());
		// getPort gives the remote end's port, here the server's.
		assertEquals(server.getLocalPort(), socket.getPort());
		socket.close();
		server.close();
	}

	@Test
	public void aSchemeWithoutAHandlerIsRefused() throws Exception {
		try {
			// No handler exists for gopher, so open must throw ConnectionNotFoundException;
			// reaching fail means it did not.
			Connector.open("gopher://127.0.0.1/");
			fail();
		} catch (ConnectionNotFoundException e) {
		}
	}
}
