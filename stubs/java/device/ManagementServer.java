/*
 * Stand-in for the device-management server outside the runtime, to which the AMS's optional
 * services connect as clients: com.ibm.wctme.mjsp.communications.ProsystService on loopback port
 * 7034 and TelecaService on 7035. It speaks their tagged protocol (a tag byte before each value:
 * 3 int, 4 long, 5 byte, 0x80 added for an array, which has a raw int length; a string is a byte
 * array in UTF-8; a string array is a tagged int count and the strings). A message is an int
 * message id, an int operation and the operation's fields.
 *
 * It accepts one connection, runs the script file one line at a time, prints each message it
 * sends ("> id op fields") and receives ("< id op fields"), and closes the connection when the
 * script ends. Script lines (# starts a comment, "" is an empty string):
 *   install JAR JAD ID, uninstall ID, start INDEX SUITEID [ARG...], destroy|pause|resume|
 *   foreground|background INSTANCEID, list, update JAR JAD ID OLDID KEEPRMS, rms SUITEID:
 *       a request of ProsystService; the line waits for the reply (10 s at most)
 *   alert URL: TelecaService's user alert
 *   settings [KEY=VALUE|PERMISSION,MODE,FIELD,DEFAULT]...: the answer to TelecaService's 100
 *   group PERMISSION NAME: the function group answered to its 101 for that permission
 *   wait OP: waits for the next message of that operation (10 s at most); sleep MS
 *
 * Usage: ManagementServer PORT SCRIPT
 */
package device;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * serve runs the script on the calling thread while run, on its own reader thread, decodes each
 * incoming message by the field types in IN or IN_TELECA and records it in fReceived, which await
 * checks under that vector's monitor. A request line sends a message with a new id from fNextId
 * and blocks until a message with the same id and operation arrives, except alert, which waits for
 * none. Script lines fill fSettings and fGroups, and the reader thread reads them when it answers
 * operations 100 and 101. send synchronizes on fOut, so those answers never interleave with script
 * requests.
 */
public final class ManagementServer implements Runnable {

	/** Each request of the script: its word, its operation and the types of its fields. */
	static final String[] OPS = {"install", "0", "ssl", "uninstall", "1", "l", "start", "2", "ilS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		"destroy", "3", "i", "pause", "4", "i", "resume", "5", "i", "foreground", "6", "i", "background", "7", "i", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
		"list", "8", "", "update", "13", "ssllb", "rms", "14", "l", "alert", "103", "s"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
	/** The fields of each message the AMS sends, by operation. */
	static final String[] IN = {"i", "i", "ii", "i", "i", "i", "i", "i", "ILI", "i", "i", "i", "ilS", "i", "iii"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
	static final String[] IN_TELECA = {"l", "ls", "lss"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	static final long TIMEOUT = 10000;

	DataInputStream fIn;
	DataOutputStream fOut;
	PrintStream fLog;
	/** Each message received: {id, op, 1 once a line has waited for it}. */
	Vector fReceived = new Vector();
	Object[] fSettings;
	Hashtable fGroups = new Hashtable();
	int fNextId;

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		serve(server, new BufferedReader(new FileReader(args[1])), System.out);
		server.close();
	}

	/** Accepts one connection on the server socket and runs the script over it. */
	public static void serve(ServerSocket server, BufferedReader script, PrintStream log) throws IOException {
		Socket socket = server.accept();
		ManagementServer session = new ManagementServer();
		session.fIn = new DataInputStream(socket.getInputStream());
		session.fOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		session.fLog = log;
		new Thread(session, "ManagementServer reader").start(); //$NON-NLS-1$
		try {
			String line;
			while ((line = script.readLine()) != null)
				session.runLine(line.trim());
		} finally {
			socket.close();
		}
	}

	void runLine(String line) throws IOException {
		if (line.length() == 0 || line.startsWith("#")) return; //$NON-NLS-1$
		Vector words = new Vector();
		for (StringTokenizer t = new StringTokenizer(line); t.hasMoreTokens();) {
			String word = t.nextToken();
			words.addElement(word.equals("\"\"") ? "" : word); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String command = (String) words.elementAt(0);
		if (command.equals("sleep")) { //$NON-NLS-1$
			try {
				Thread.sleep(Long.parseLong((String) words.elementAt(1)));
			} catch (InterruptedException e) {
			}
		} else if (command.equals("wait")) { //$NON-NLS-1$
			await(-1, Integer.parseInt((String) words.elementAt(1)));
		} else if (command.equals("group")) { //$NON-NLS-1$
			fGroups.put(words.elementAt(1), words.elementAt(2));
		} else if (command.equals("settings")) { //$NON-NLS-1$
			Vector settings = new Vector(), properties = new Vector();
			for (int i = 1; i < words.size(); i++) {
				String word = (String) words.elementAt(i);
				int equals = word.indexOf('=');
				if (equals >= 0) {
					properties.addElement(word.substring(0, equals));
					properties.addElement(word.substring(equals + 1));
				} else {
					for (StringTokenizer t = new StringTokenizer(word, ","); t.hasMoreTokens();) //$NON-NLS-1$
						settings.addElement(t.nextToken());
				}
			}
			fSettings = new Object[] {strings(settings), strings(properties)};
		} else {
			for (int i = 0; i < OPS.length; i += 3) {
				if (!OPS[i].equals(command)) continue;
				int opCode = Integer.parseInt(OPS[i + 1]);
				String types = OPS[i + 2];
				Object[] values = new Object[types.length()];
				for (int n = 0; n < values.length; n++) {
					if (types.charAt(n) == 'S') {
						Vector rest = new Vector();
						for (int w = n + 1; w < words.size(); w++)
							rest.addElement(words.elementAt(w));
						values[n] = strings(rest);
					} else {
						values[n] = parse(types.charAt(n), (String) words.elementAt(n + 1));
					}
				}
				int id = fNextId++;
				send(id, opCode, types, values);
				if (opCode != 103) await(id, opCode);
				return;
			}
			throw new IOException("unknown script line: " + line); //$NON-NLS-1$
		}
	}

	static String[] strings(Vector words) {
		String[] strings = new String[words.size()];
		words.copyInto(strings);
		return strings;
	}

	static Object parse(char type, String word) {
		if (type == 'l') return Long.valueOf(word);
		if (type == 'b') return Byte.valueOf(word);
		if (type == 'i') return Integer.valueOf(word);
		return word;
	}

	/** Waits for a message from the AMS: the one with this id and op, or for id -1 the next of that op. */
	void await(int id, int op) throws IOException {
		long end = System.currentTimeMillis() + TIMEOUT;
		synchronized (fReceived) {
			while (true) {
				for (int i = 0; i < fReceived.size(); i++) {
					int[] message = (int[]) fReceived.elementAt(i);
					// An entry already taken by an earlier wait is skipped, so two wait lines for
					// the same operation need two such messages.
					if (message[1] == op && message[2] == 0 && (id < 0 || message[0] == id)) {
						message[2] = 1;
						return;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					fLog.println("timeout waiting for operation " + op); //$NON-NLS-1$
					return;
				}
				try {
					fReceived.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Reads and prints the messages of the AMS, and answers the Teleca permission requests. */
	public void run() {
		try {
			while (true) {
				int id = ((Integer) read('i')).intValue();
				int op = ((Integer) read('i')).intValue();
				String types = op < IN.length ? IN[op] : op >= 100 && op < 103 ? IN_TELECA[op - 100] : ""; //$NON-NLS-1$
				Object[] values = new Object[types.length()];
				for (int i = 0; i < values.length; i++)
					values[i] = read(types.charAt(i));
				fLog.println("< " + format(id, op, values)); //$NON-NLS-1$
				if (op == 100 && fSettings != null)
					send(id, op, "lSS", new Object[] {values[0], fSettings[0], fSettings[1]}); //$NON-NLS-1$
				if (op == 101 && fGroups.get(values[1]) != null)
					send(id, op, "lss", new Object[] {values[0], values[1], fGroups.get(values[1])}); //$NON-NLS-1$
				synchronized (fReceived) {
					fReceived.addElement(new int[] {id, op, 0});
					fReceived.notifyAll();
				}
			}
		} catch (IOException e) {
			// the connection closed
		}
	}

	Object read(char type) throws IOException {
		if (type == 'S') {
			String[] strings = new String[((Integer) read('i')).intValue()];
			for (int i = 0; i < strings.length; i++)
				strings[i] = (String) read('s');
			return strings;
		}
		int tag = fIn.readByte();
		int expected = type == 'i' || type == 'I' ? 3 : type == 'l' || type == 'L' ? 4 : 5;
		boolean array = type == 'I' || type == 'L' || type == 's';
		if (tag != (array ? (byte) (expected | 0x80) : expected))
			throw new IOException("unexpected tag " + tag + " for " + type); //$NON-NLS-1$ //$NON-NLS-2$
		if (type == 'i') return Integer.valueOf(fIn.readInt());
		if (type == 'l') return Long.valueOf(fIn.readLong());
		if (type == 'b') return Byte.valueOf(fIn.readByte());
		int length = fIn.readInt();
		if (type == 's') {
			byte[] bytes = new byte[length];
			fIn.readFully(bytes);
			return new String(bytes, "UTF-8"); //$NON-NLS-1$
		}
		if (type == 'I') {
			int[] ints = new int[length];
			for (int i = 0; i < length; i++)
				ints[i] = fIn.readInt();
			return ints;
		}
		long[] longs = new long[length];
		for (int i = 0; i < length; i++)
			longs[i] = fIn.readLong();
		return longs;
	}

	void send(int id, int op, String types, Object[] values) throws IOException {
		synchronized (fOut) {
			write('i', Integer.valueOf(id));
			write('i', Integer.valueOf(op));
			for (int i = 0; i < values.length; i++)
				write(types.charAt(i), values[i]);
			fLog.println("> " + format(id, op, values)); //$NON-NLS-1$
			fOut.flush();
		}
	}

	void write(char type, Object value) throws IOException {
		if (type == 'S') {
			String[] strings = (String[]) value;
			write('i', Integer.valueOf(strings.length));
			for (int i = 0; i < strings.length; i++)
				write('s', strings[i]);
		} else if (type == 's') {
			byte[] bytes = ((String) value).getBytes("UTF-8"); //$NON-NLS-1$
			fOut.writeByte(0x85);
			fOut.writeInt(bytes.length);
			fOut.write(bytes);
		} else if (type == 'l') {
			fOut.writeByte(4);
			fOut.writeLong(((Long) value).longValue());
		} else if (type == 'b') {
			fOut.writeByte(5);
			fOut.writeByte(((Byte) value).byteValue());
		} else {
			fOut.writeByte(3);
			fOut.writeInt(((Integer) value).intValue());
		}
	}

	static String format(int id, int op, Object[] values) {
		StringBuffer line = new StringBuffer().append(id).append(' ').append(op);
		for (int i = 0; i < values.length; i++) {
			line.append(' ');
			Object value = values[i];
			if (value instanceof Object[] || value instanceof int[] || value instanceof long[]) {
				line.append('[');
				int length = java.lang.reflect.Array.getLength(value);
				for (int n = 0; n < length; n++)
					line.append(n == 0 ? "" : ",").append(java.lang.reflect.Array.get(value, n)); //$NON-NLS-1$ //$NON-NLS-2$
				line.append(']');
			} else {
				line.append(value);
			}
		}
		return line.toString();
	}
}
