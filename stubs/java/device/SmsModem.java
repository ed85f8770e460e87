/*
 * Java half of the device's SMS modem (stubs/native/sms.c), which stands in for the j9sms11
 * natives of com.ibm.oti.connection.sms.Connection. There is no radio: a message sent to
 * sms://<number>:<port> is delivered on this machine, whatever the number, to the sms://:<port>
 * connection that listens on that port, in this or another runtime process.
 *
 * The network is a folder, named by the property device.sms (default <java.home>/sms). A message
 * is one file <folder>/<port>/<time>-<pid>-<1000000 + n>.text or .binary: a first line "<sender's number>
 * <sender's port>" (port 0 when the sender was a client connection), then the payload (the text
 * in UTF-8, or the bytes). A listener takes the oldest message of its port by renaming its file,
 * so only one process gets it; a message to a port that nobody listens on waits there. A message
 * without a port goes to <folder>/inbox, which nothing reads. The sender's own number is the
 * property device.sms.number (default 5550000).
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Listeners register ports with open, and readText or readBinary then poll those port folders
 * every POLL milliseconds, waking early when closeText or closeBinary notifies gLock. take claims
 * a file by renaming it to a dot-prefixed name, which readers skip, and it returns null when the
 * oldest message is of the other kind, so the two readers keep the send order. send writes under a
 * dot-prefixed name and renames the file into place only once it is complete, so a reader never
 * sees a half-written message. The close flags act once: readText clears gTextClosed when it
 * returns null, readBinary removes the port's entry, and open clears a stale binary close.
 */
public final class SmsModem {

	static final String TEXT = ".text", BINARY = ".binary"; //$NON-NLS-1$ //$NON-NLS-2$
	/** The GSM 7-bit default alphabet and its extension table. */
	static final String GSM = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001bÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?" //$NON-NLS-1$
		+ "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑܧ¿abcdefghijklmnopqrstuvwxyzäöñüà\f^{}\\[~]|€"; //$NON-NLS-1$
	static final long POLL = 50;
	static final String PID = String.valueOf(ProcessHandle.current().pid());

	static final Object gLock = new Object();
	/** The ports open in this process (Integer to Boolean.TRUE). */
	static final Hashtable gOpen = new Hashtable();
	/** Ports whose binary reader is to return. */
	static final Hashtable gBinaryClosed = new Hashtable();
	static boolean gTextClosed;
	static int gCount;

	static File folder(int port) {
		String root = System.getProperty("device.sms"); //$NON-NLS-1$
		if (root == null)
			root = System.getProperty("java.home") + File.separator + "sms"; //$NON-NLS-1$ //$NON-NLS-2$
		return new File(root, port < 0 ? "inbox" : String.valueOf(port)); //$NON-NLS-1$
	}

	public static void open(int port) throws IOException {
		File dir = folder(port);
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new IOException(dir.getPath());
		synchronized (gLock) {
			gOpen.put(Integer.valueOf(port), Boolean.TRUE);
			gBinaryClosed.remove(Integer.valueOf(port));
		}
	}

	public static void reset(int port) {
		synchronized (gLock) {
			gOpen.remove(Integer.valueOf(port));
		}
	}

	public static void closeText() {
		synchronized (gLock) {
			gTextClosed = true;
			gLock.notifyAll();
		}
	}

	public static void closeBinary(int port) {
		synchronized (gLock) {
			gBinaryClosed.put(Integer.valueOf(port), Boolean.TRUE);
			gLock.notifyAll();
		}
	}

	/**
	 * Waits for a text message to any port open in this process: { text, sender's number,
	 * sender's port, destination port }, or null when closeText was called.
	 */
	public static Object[] readText() throws IOException {
		while (true) {
			Vector ports;
			synchronized (gLock) {
				if (gTextClosed) {
					gTextClosed = false;
					return null;
				}
				ports = new Vector(gOpen.keySet());
			}
			for (int i = 0; i < ports.size(); i++) {
				Object[] message = take(((Integer) ports.elementAt(i)).intValue(), TEXT);
				if (message != null) {
					message[0] = new String((byte[]) message[0], StandardCharsets.UTF_8);
					return message;
				}
			}
			pause();
		}
	}

	/**
	 * Waits for a binary message to the port: { bytes, sender's number, sender's port,
	 * destination port }, or null when the port was closed.
	 */
	public static Object[] readBinary(int port) throws IOException {
		while (true) {
			synchronized (gLock) {
				if (gBinaryClosed.remove(Integer.valueOf(port)) != null || gOpen.get(Integer.valueOf(port)) == null)
					return null;
			}
			Object[] message = take(port, BINARY);
			if (message != null)
				return message;
			pause();
		}
	}

	static void pause() {
		synchronized (gLock) {
			try {
				gLock.wait(POLL);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Takes the port's oldest message if it is of the kind, null otherwise: messages reach the
	 * text and the binary reader in the order they were sent.
	 */
	static Object[] take(int port, String kind) throws IOException {
		File dir = folder(port);
		String[] names = dir.list();
		if (names == null)
			return null;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith(".")) //$NON-NLS-1$
				continue;
			if (!names[i].endsWith(kind))
				return null;
			File taken = new File(dir, "." + names[i] + "." + PID); //$NON-NLS-1$ //$NON-NLS-2$
			if (!new File(dir, names[i]).renameTo(taken))
				continue;
			byte[] content = readAll(taken);
			taken.delete();
			int eol = 0;
			while (eol < content.length && content[eol] != '\n')
				eol++;
			String header = new String(content, 0, eol, StandardCharsets.UTF_8);
			int space = header.indexOf(' ');
			byte[] payload = new byte[Math.max(0, content.length - eol - 1)];
			System.arraycopy(content, content.length - payload.length, payload, 0, payload.length);
			return new Object[] { payload, header.substring(0, space), Integer.valueOf(header.substring(space + 1)), Integer.valueOf(port) };
		}
		return null;
	}

	static byte[] readAll(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Sends a message to the port (-1: none) of the number, from this device's number. */
	public static void send(boolean text, byte[] payload, String number, int port, int senderPort) throws IOException {
		File dir = folder(port);
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new IOException(dir.getPath());
		String name;
		synchronized (gLock) {
			name = new StringBuffer(String.valueOf(System.currentTimeMillis())).append('-').append(PID).append('-').append(1000000 + gCount++).append(text ? TEXT : BINARY).toString();
		}
		File file = new File(dir, "." + name); //$NON-NLS-1$
		OutputStream out = new FileOutputStream(file);
		try {
			out.write((System.getProperty("device.sms.number", "5550000") + " " + senderPort + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			out.write(payload);
		} finally {
			out.close();
		}
		if (!file.renameTo(new File(dir, name)))
			throw new IOException(name);
	}

	/**
	 * The encoding a text (in UTF-8) needs: 0 when the GSM 7-bit alphabet holds all of it, 1 when
	 * it needs UCS-2, -1 when it is no UTF-8.
	 */
	public static int encoding(byte[] utf8) {
		String text;
		try {
			text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(utf8)).toString();
		} catch (CharacterCodingException e) {
			return -1;
		}
		for (int i = 0; i < text.length(); i++)
			if (GSM.indexOf(text.charAt(i)) < 0)
				return 1;
		return 0;
	}
}
