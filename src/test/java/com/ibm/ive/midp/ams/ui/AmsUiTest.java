package com.ibm.ive.midp.ams.ui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The AMS UI on the device stand-in: one AMS (started by "-Xjam:showUI" on a device home of its
 * own) for all tests; each test shows the UI, drives its pages with the keypad (a pipe) from the
 * suite list and reads the screen log. The home pre-installs a System, an Update, a signed and the
 * example suite; a loopback HTTP server serves a suite whose JAR asks for a login.
 */
public class AmsUiTest {

	static final File DIR = new File("ams-ui-test").getAbsoluteFile();
	static final File HOME = new File(DIR, "home"), LOG = new File(DIR, "ams.txt"), SCREEN = new File(DIR, "screen.txt"), KEYS = new File(DIR, "keys");
	static final String BIN = System.getProperty("basedir") + "/stubs/bin/";

	static HttpServer gServer;
	static RandomAccessFile gKeypad;
	static int gMark;
	static final String LIST = "Signed - 1.0 Install Launch Details Delete ", DETAILS = "Back Update Permissions Restore ", GROUP = "Back Install Launch Details ";

	@BeforeClass
	public static void startAms() throws Exception {
		delete(DIR);
		HOME.mkdirs();
		run(BIN + "j9midp20", "--prepare");
		suite("Sys", "");
		suite("Upd", "");
		suite("Hello", "MIDlet-2: Second, , example.CounterMidlet\n");
		Files.copy(new File("example/counter.jar").toPath(), new File(DIR, "counter.jar").toPath());
		write(new File(DIR, "Counter.jad"), read(new File("example/counter.jad")));
		signedSuite();
		write(new File(HOME, "lib/jclMidp20/preinstall.properties"), "Group-1: Games\nMIDlet-1: " + url("Sys.jad") + "\nMIDlet-1-Privilege: 2\nMIDlet-2: "
			+ url("Upd.jad") + "\nMIDlet-2-Privilege: 1\nMIDlet-3: " + url("Counter.jad") + "\nMIDlet-4: " + url("Signed.jad") + "\n");
		run("mkfifo", KEYS.getPath());
		gKeypad = new RandomAccessFile(KEYS, "rw");
		gServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(DIR, exchange.getRequestURI().getPath());
				String login = exchange.getRequestHeaders().getFirst("Authorization");
				if (file.getName().equals("Slow.jad"))
					sleep(3000);
				if (file.getName().equals("Hello.jar") && !("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes())).equals(login)) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Shop\"");
					exchange.sendResponseHeaders(401, -1);
				} else if (file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
				} else
					exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		gServer.start();
		// port 9095 is fixed: an AMS of another build is waited out; commands go only to ours
		for (int attempt = 0; attempt < 10 && !amsIsOurs(); attempt++) {
			for (int i = 0; i < 1200 && amsAnswers(); i++)
				Thread.sleep(100);
			run(BIN + "emulator", "-Xjam:showUI");
			if (read(LOG).indexOf("Address already in use") >= 0) {
				destroyAms();
				write(LOG, "");
			}
		}
		see("Midlet suite installed: Signed - Test", LOG);
	}

	@AfterClass
	public static void destroyAms() throws Exception {
		for (Iterator i = ProcessHandle.allProcesses().iterator(); i.hasNext();) {
			ProcessHandle process = (ProcessHandle) i.next();
			if (process.info().commandLine().orElse("").contains(HOME.getPath()) && process.destroyForcibly())
				process.onExit().get();
		}
	}

	/** Whether the AMS of our device home runs (and so has the port). */
	static boolean amsIsOurs() throws Exception {
		for (Iterator i = ProcessHandle.allProcesses().iterator(); i.hasNext();) {
			String command = ((ProcessHandle) i.next()).info().commandLine().orElse("");
			if (command.contains(HOME.getPath()) && command.endsWith("AmsApplication"))
				return read(LOG).indexOf("Address already in use") < 0;
		}
		return false;
	}

	@Before
	public void showUI() throws Exception {
		assertTrue(read(LOG), amsIsOurs());
		gMark = screen(SCREEN).length();
		run(BIN + "emulator", "-Xjam:showUI");
	}

	/**
	 * List view: the suites as "name - version"; a suite's details and permissions, whose levels
	 * end at the domain's highest and whose choice Save stores; the refusals for System and Update
	 * suites, and the refusal of blanket for both network access and starting by itself.
	 */
	@Test
	public void listDetailsPermissions() throws Exception {
		listView(true);
		see("Sys - 1.0 Upd - 1.0 Counter - 1.0 Signed - 1.0 Install Launch Details Delete ");
		press("Counter - 1.0", "Details", "Privilege User Information (none) Vendor Example Security domain Untrusted ");
		see(DETAILS);
		press(null, "Permissions", "Phone calls Select Back ");
		press(null, "Network access", "How may Counter use network access? Not allowed Ask every time Ask once a session  == Permission Cancel Save ");
		press("Not allowed", "Save", "Phone calls Select Back ");
		assertTrue(read(new File(HOME, "suites/" + slot("Example-Counter") + "/permissionModes.properties")).contains("Connector.http=1\n"));
		press(null, "Back", DETAILS);
		press(null, "Back", LIST);
		press("Sys - 1.0", "Delete", "A suite of privilege System can't be deleted.  == Applications Done ");
		press(null, "Done", LIST);
		press("Upd - 1.0", "Delete", "A suite of privilege Update can't be deleted.  == Applications Done ");
		press(null, "Done", LIST);
		press("Sys - 1.0", "Details", "Privilege System ");
		see(DETAILS);
		press(null, "Update", "A suite of privilege System can't be updated.  == Details Done ");
		press(null, "Done", DETAILS);
		press(null, "Restore", "Only a suite of privilege Update can be restored (this one: System).  == Details Done ");
		press(null, "Done", DETAILS);
		press(null, "Permissions", "Phone calls Select Back ");
		press(null, "Network access", "== Permissions Net Access Ask every time The permissions of a System suite can't be changed.  == Permissions Back  ");
		press(null, "Back", "Phone calls Select Back ");
		press(null, "Back", DETAILS);
		press(null, "Back", LIST);
		press("Signed - 1.0", "Details", "Security domain trusted ");
		see(DETAILS);
		press(null, "Permissions", "Select Back ");
		press(null, "Network access", "Ask once a session Always allowed  == Permission Cancel Save ");
		press("Always allowed", "Save", "Select Back ");
		press(null, "Starting by itself", "Always allowed  == Permission Cancel Save ");
		press("Always allowed", "Save", "Setting both Application Auto Invocation and Net Access to blanket");
		String modes = read(new File(HOME, "suites/" + slot("Test-Signed") + "/permissionModes.properties"));
		assertTrue(modes, modes.contains("Connector.http=5\n") && !modes.contains("PushRegistry=5"));
	}

	/**
	 * Group view: a suite moved to a group made in the group choice, the group renamed, refused
	 * deletes (a group with suites, a system group) and renames (the default group), and the
	 * emptied group deleted; a System suite can't be moved.
	 */
	@Test
	public void groups() throws Exception {
		listView(false);
		see("Games Other Select Install Recent Running ");
		press("Other", "Select", "== Other ");
		see(GROUP);
		press("Sys - 1.0", "Move", "A suite of privilege System can't be moved.  == Other Done ");
		press(null, "Done", GROUP);
		press("Counter - 1.0", "Move", "== Move to group Games Other Done Create group ");
		press(null, "Create group", "== Group Done [] ");
		keys("text Mine");
		press(null, "Done", "Games Mine Other Done Create group ");
		press("Mine", "Done", "== Mine ");
		see("Counter - 1.0 " + GROUP);
		press(null, "Back", "Games Mine Other Select Install Rename group ");
		press("Mine", "Delete group", "The group Mine is not empty.  == Applications Done ");
		press(null, "Done", "Rename group ");
		press("Games", "Delete group", "A system group can't be deleted.  == Applications Done ");
		press(null, "Done", "Rename group ");
		press("Other", "Rename group", "The default group can't be renamed.  == Applications Done ");
		press(null, "Done", "Rename group ");
		press("Mine", "Rename group", "== Group Done [Mine] ");
		keys("text \b\b\b\bOurs");
		press(null, "Done", "Games Ours Other Select Install Rename group ");
		press("Ours", "Select", "== Ours ");
		see("Counter - 1.0 " + GROUP);
		press("Counter - 1.0", "Move", "Games Ours Other Done Create group ");
		press("Other", "Done", "== Other ");
		see(GROUP);
		press(null, "Back", "Games Ours Other Select Install Rename group ");
		press("Ours", "Delete group", "Games Other Select Install Recent Running ");
	}

	/**
	 * Install from a URL typed with a completion: the download prompt, the login that the JAR asks
	 * for, the untrusted-source prompt, the group choice and "launch now?"; then the history (OK
	 * copies an entry, Clear empties it), Cancel during a download, and deleting the new suite,
	 * whose prompt lists its MIDlets.
	 */
	@Test
	public void installPageProgressAndHistory() throws Exception {
		listView(false);
		press(null, "Install", "== Install From a URL Select Back ");
		press(null, "Select", "Enter the URL of the JAD or JAR to install: URL: ... ");
		see("OK Back History ");
		keys("text " + "\b".repeat(100));
		press(null, "...", "http:// www. .com .net .org / ");
		press(null, "http://", "[http://] ");
		String url = "http://127.0.0.1:" + gServer.getAddress().getPort() + "/";
		keys("text " + url.substring(7) + "Hello.jad");
		press(null, "OK", "Name: Hello Version: 1.0 Size: " + new File(DIR, "Hello.jar").length() + " bytes Vendor: Test Download and install it?  == Installing Yes No ");
		press(null, "Yes", "== Log in Log in Cancel [] [] ");
		keys("text ann", "key -2", "sleep 500", "text pw");
		press(null, "Log in", "This suite is not signed: its source can't be checked. Install it anyway?  == Installing Yes No ");
		press(null, "Yes", "== Move to group Games Other Done Create group ");
		press("Games", "Done", "Hello was installed. Launch it now?  == Games Yes No ");
		press(null, "No", "Hello - 1.0 " + GROUP);
		press("Hello - 1.0", "Delete", "Hello holds these MIDlets: Hello Second  Delete Hello?  == Games Yes No ");
		press(null, "Yes", "== Games " + GROUP);
		press(null, "Install", "== Install From a URL Select Back ");
		press(null, "Select", "[" + url + "Hello.jad] ");
		see("OK Back History ");
		keys("text " + "\b".repeat(100) + url + "Slow.jad");
		press(null, "OK", "== Installing Cancel ");
		keys("menu Cancel");
		see("Install failed with status: 13", LOG);
		press(null, "History", "== History " + url + "Slow.jad " + url + "Hello.jad ");
		see("OK Back Clear ");
		press(null, "OK", "[" + url + "Slow.jad] ");
		see("OK Back History ");
		press(null, "History", "OK Back Clear ");
		press(null, "Clear", "== History OK Back Clear ");
		press(null, "Back", "OK Back History ");
		press(null, "History", "The history is empty.");
	}

	/** Switches the root page to the list view or to the group view. */
	static void listView(boolean list) throws Exception {
		press(null, "Display settings", "== Display settings MIDlet list Groups OK Cancel ");
		press(list ? "MIDlet list" : "Groups", "OK", "== Applications ");
	}

	/** Taps the item (unless null) and then the command; waits for the text on the screen. */
	static void press(String item, String command, String text) throws Exception {
		if (item != null)
			keys("menu " + item, "sleep 300");
		keys("menu " + command);
		see(text);
	}

	/** The folder number of a suite ("vendor-name") under the device home's suites. */
	static int slot(String suite) throws Exception {
		return Arrays.asList(read(new File(HOME, "suites/suites.lst")).split("\n")).indexOf(suite) + 1;
	}

	/** A suite of MIDlets of the example JAR under another name, its JAD and JAR in DIR. */
	static void suite(String name, String more) throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		String jad = "MIDlet-Name: " + name + "\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nMIDlet-1: " + name + ", , example.CounterMidlet\n" + more
			+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
		String[] lines = jad.split("\n");
		for (int i = 0; i < lines.length; i++)
			main.putValue(lines[i].substring(0, lines[i].indexOf(':')), lines[i].substring(lines[i].indexOf(':') + 2));
		File jar = new File(DIR, name + ".jar");
		new JarOutputStream(Files.newOutputStream(jar.toPath()), manifest).close();
		write(new File(DIR, name + ".jad"), jad + "MIDlet-Jar-URL: " + name + ".jar\nMIDlet-Jar-Size: " + jar.length() + "\n");
	}

	/** The suite "Signed", signed by a key of its own that the device's key store holds. */
	static void signedSuite() throws Exception {
		File keys = new File(DIR, "keys.p12");
		run(System.getProperty("java.home") + "/bin/keytool", "-keystore", keys.getPath(), "-storepass", "secret", "-storetype", "PKCS12", "-genkeypair",
			"-alias", "root", "-dname", "CN=Test Root,O=Test,C=US", "-keyalg", "RSA", "-keysize", "1024");
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "secret".toCharArray());
		suite("Signed", "");
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey) store.getKey("root", "secret".toCharArray()));
		signature.update(Files.readAllBytes(new File(DIR, "Signed.jar").toPath()));
		File jad = new File(DIR, "Signed.jad");
		write(jad, read(jad) + "MIDlet-Certificate-1-1: " + Base64.getEncoder().encodeToString(store.getCertificate("root").getEncoded())
			+ "\nMIDlet-Jar-RSA-SHA1: " + Base64.getEncoder().encodeToString(signature.sign()) + "\n");
		// the device's key store: version, count, then subject, key, domain, usage, validity
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeInt(1);
		out.writeUTF("C=US;O=Test;CN=Test Root");
		byte[] key = store.getCertificate("root").getPublicKey().getEncoded();
		out.writeInt(key.length);
		out.write(key);
		out.writeUTF("trusted");
		out.writeInt(2);
		out.writeLong(0);
		out.writeLong(Long.MAX_VALUE);
		Files.write(new File(HOME, "lib/system.keystore").toPath(), bytes.toByteArray());
	}

	static String url(String path) {
		return "file:" + new File(DIR, path);
	}

	static void keys(String... lines) throws IOException {
		for (int i = 0; i < lines.length; i++)
			gKeypad.write((lines[i] + "\n").getBytes());
	}

	static void see(String text) throws Exception {
		gMark += see(text, SCREEN);
	}

	/**
	 * Waits until the file holds the text after gMark (the screen log) or at all; returns where it
	 * ends. Lines are joined by blanks, as the screen wraps them, and the log's menu lines are left
	 * out.
	 */
	static int see(String text, File file) throws Exception {
		int from = file == SCREEN ? gMark : 0;
		String after = "";
		for (int i = 0; i < 300 && after.indexOf(text) < 0; i++) {
			sleep(100);
			after = screen(file).substring(from);
		}
		assertTrue(after, after.indexOf(text) >= 0);
		return after.indexOf(text) + text.length();
	}

	static String screen(File file) throws IOException {
		return read(file).replaceAll("(?m)^menu .*\n", "").replace('\n', ' ');
	}

	/** Runs a command on the test's device home, its output into the AMS log. */
	static void run(String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(LOG));
		builder.environment().put("MIDP_HOME", HOME.getPath());
		builder.environment().put("MIDP_JAVA_OPTIONS", "-Ddevice.screen=" + SCREEN + " -Ddevice.input=" + KEYS);
		Process process = builder.start();
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	static boolean amsAnswers() {
		try {
			new Socket(InetAddress.getLoopbackAddress(), 9095).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes());
	}

	static String read(File file) throws IOException {
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	static void delete(File file) {
		// the device home links to the JDK's folders: a link is deleted, never followed
		File[] files = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}
}
