/*
 * Runs the emulator command line against a real AMS process and checks its answers, its log, its
 * screen log and its HTTP reports. startServerAndAms wipes the test folder, prepares a device
 * home, writes the pre-install list, makes the keypad FIFO and starts a loopback HTTP server. It
 * then launches the AMS through its first command, retrying while port 9095 is held. Each test
 * begins with no suites and with gLogMark and gScreenMark at the ends of their files. awaitLog and
 * await move these marks past each match, so later waits see only newer text.
 */
package com.ibm.ive.midp.ams.uei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The command line (stubs/bin/emulator) against an AMS that its first command starts through the
 * start script, on a device home of its own, with the example suite of the build
 * (example/counter.jad). The AMS's output, its screen log and its keypad (a pipe) are files here;
 * a loopback HTTP server serves suites and takes the status reports.
 */
public class UEIHandlerTest {

	/**
	 * Absolute, because paths under it go into options, JADs and commands of other processes.
	 */
	static final File DIR = new File("uei-test").getAbsoluteFile();
	static final File HOME = new File(DIR, "home"), LOG = new File(DIR, "ams.txt"), SCREEN = new File(DIR, "screen.txt"), KEYS = new File(DIR, "keys");
	static final File JAD = new File("example/counter.jad").getAbsoluteFile();
	/**
	 * Built from the basedir system property, which must be set when the tests run.
	 */
	static final String BIN = System.getProperty("basedir") + "/stubs/bin/";
	/**
	 * The AMS and each command get the screen log and the keypad FIFO through MIDP_JAVA_OPTIONS.
	 */
	static final String OPTIONS = "-Ddevice.screen=" + SCREEN + " -Ddevice.input=" + KEYS;

	/**
	 * Output of the first command, the one that launched the AMS; started() and the first test
	 * read it.
	 */
	static String gStart;
	static HttpServer gServer;
	/**
	 * A StringBuffer, since the HTTP server's threads append while the test thread reads.
	 */
	static StringBuffer gPosts = new StringBuffer();
	/**
	 * Opened on first use and kept open; opening a FIFO for writing blocks until a reader has it
	 * open.
	 */
	static OutputStream gKeypad;
	/**
	 * Character offsets into LOG and SCREEN up to which text has already been matched.
	 */
	static int gLogMark, gScreenMark;
	/** More lines of the pre-install list (AmsUiTest: suites of the other privileges, groups). */
	static String gPreinstall = "";

	@BeforeClass
	public static void startServerAndAms() throws Exception {
		startServerAndAms("");
	}

	/** Also for the tests of the AMS's optional services: more holds the AMS's own -D options. */
	static void startServerAndAms(String more) throws Exception {
		// Processes of an earlier run must end before their device home is deleted.
		destroyAms();
		delete(DIR);
		HOME.mkdirs();
		// counter.jar sits in DIR next to the JADs that tests write there, so the HTTP server can
		// serve it.
		Files.copy(new File(JAD.getParentFile(), "counter.jar").toPath(), new File(DIR, "counter.jar").toPath());
		run(null, new String[] { BIN + "j9midp20", "--prepare" });
		// Lists the example JAD by file URL; gPreinstall must be set before this call to add more
		// lines.
		write(new File(HOME, "lib/jclMidp20/preinstall.properties"), "MIDlet-1: file:" + JAD + "\n" + gPreinstall);
		run(null, new String[] { "mkfifo", KEYS.getPath() });
		// Port 0 takes any free port; url() reads the real one back.
		gServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(DIR, exchange.getRequestURI().getPath());
				if (exchange.getRequestMethod().equals("POST"))
					gPosts.append(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()) + "\n");
				// A file under DIR gets 200 and its bytes, anything else 204 with no body, e.g. a
				// POST to /installed answers 204 and is recorded as "/installed 900 Success".
				exchange.sendResponseHeaders(file.isFile() ? 200 : 204, file.isFile() ? file.length() : -1);
				if (file.isFile())
					exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
				exchange.close();
			}
		});
		gServer.start();
		// port 9095 is fixed: another AMS on this machine (another build's) is waited out
		for (int attempt = 0; attempt < 3 && !started(); attempt++) {
			// Each attempt waits up to about 60 s while anything answers on 9095, then runs
			// storageNames, whose output becomes gStart; later attempts first kill what the
			// previous one left.
			if (attempt > 0)
				destroyAms();
			for (int i = 0; i < 600 && amsAnswers(); i++)
				Thread.sleep(100);
			gStart = run(LOG, emulator(new String[] { "-Xjam:storageNames" }), OPTIONS + more);
		}
		assertTrue("no AMS of this test holds port 9095:\n" + gStart, started());
	}

	@AfterClass
	public static void shutdownAms() throws Exception {
		try {
			// Shuts down gracefully only if this class's AMS started; the finally kills any
			// leftovers and stops HTTP even if the wait fails.
			if (started()) {
				uei("-Xjam:shutdown");
				await(LOG, 0, "AmsApplication finished.");
			}
		} finally {
			destroyAms();
			gServer.stop(0);
		}
	}

	static boolean started() {
		// "Address already in use" means the command lost port 9095 to another AMS, even if it
		// printed the starting line.
		return gStart != null && gStart.contains("AmsApplication starting.") && !gStart.contains("Address already in use");
	}

	/** Ends the processes of this test's device home that are left, before its files go. */
	static void destroyAms() throws Exception {
		for (Iterator i = ProcessHandle.allProcesses().iterator(); i.hasNext();) {
			ProcessHandle process = (ProcessHandle) i.next();
			// Kills any process whose command line contains HOME's path; processes without
			// command-line info count as "" and are skipped. The wait throws if one has not ended
			// within 10 s.
			if (process.info().commandLine().orElse("").contains(HOME.getPath()) && process.destroyForcibly())
				process.onExit().get(10, TimeUnit.SECONDS);
		}
	}

	@Before
	public void removeAll() throws Exception {
		// Each test starts with no suites, and its waits look only past what the log and screen
		// already hold.
		uei("-Xjam:remove=all");
		gLogMark = read(LOG).length();
		gScreenMark = read(SCREEN).length();
	}

	@Test
	public void amsStartedByTheFirstCommandRunsItsServicesAndPreInstall() {
		assertTrue(gStart, gStart.contains("Unable to connect to AMS. Launching AMS on localhost.\n[Please wait] Starting the application manager...\n"));
		assertTrue(gStart, gStart.contains("AmsApplication starting.\n"));
		String[] services = { "SocketCommunicationService", "DeviceEventDispatcher", "StatusReporterService", "PushRegistryService" };
		for (int i = 0; i < services.length; i++)
			assertTrue(gStart, gStart.contains("Starting service: AMS-Core-" + services[i]));
		assertTrue(gStart, gStart.contains("Midlet suite installed: Counter - Example\n"));
		// The first command was storageNames, so the pre-installed suite's name is on a line of
		// its own.
		assertTrue(gStart, gStart.contains("\nCounter_Example\n"));
	}

	@Test
	public void installFromHttpUrl() throws Exception {
		// Copies the JAD into DIR so the HTTP server serves it next to counter.jar.
		write(new File(DIR, "counter.jad"), read(JAD));
		uei("-Xjam:install=" + url("counter.jad"));
		awaitLog("Midlet suite installed: Counter - Example");
		assertEquals("Counter_Example\n", uei("-Xjam:storageNames"));
	}

	@Test
	public void installFromFileUrlThenList() throws Exception {
		install();
		String list = uei("-Xjam:list");
		assertTrue(list, list.startsWith("[1]\n  Name: Counter\n  Vendor: Example\n  Version: 1.0\n  Storage name: Counter_Example\n"));
		assertTrue(list, list.contains("\n  Installed From: file:" + JAD + "\n  MIDlets: \n    Counter\n"));
	}

	@Test
	public void secondInstallOfTheSameVersionIsRefusedUnlessForced() throws Exception {
		install();
		uei("-Xjam:install=file:" + JAD);
		awaitLog("Install failed with status: 13 and message: The suite is installed already.");
		uei("-Xjam:install=file:" + JAD, "-Xjam:force");
		awaitLog("Midlet suite installed: Counter - Example");
	}

	@Test
	public void jadWhoseJarSizeIsWrongIsRefusedAndReported() throws Exception {
		// Puts a 1 in front of the real size, so a size of 1234 becomes 11234 and no longer
		// matches the JAR.
		String jad = read(JAD).replaceFirst("MIDlet-Jar-Size: ", "MIDlet-Jar-Size: 1");
		write(new File(DIR, "size.jad"), jad + "MIDlet-Install-Notify: " + url("failed") + "\n");
		uei("-Xjam:install=" + url("size.jad"));
		awaitLog("Install failed with status: 16");
		awaitPost("/failed 904 JAR size mismatch");
		assertEquals("", uei("-Xjam:storageNames"));
	}

	@Test
	public void jadThatDiffersFromTheManifestIsRefused() throws Exception {
		write(new File(DIR, "version.jad"), read(JAD).replaceFirst("MIDlet-Version: 1.0", "MIDlet-Version: 2.0"));
		uei("-Xjam:install=" + url("version.jad"));
		awaitLog("The JAD and the manifest differ in the attribute MIDlet-Version.");
		assertEquals("", uei("-Xjam:storageNames"));
	}

	@Test
	public void installAndDeleteAreReportedToTheNotifyUrls() throws Exception {
		write(new File(DIR, "notify.jad"), read(JAD) + "MIDlet-Install-Notify: " + url("installed") + "\nMIDlet-Delete-Notify: " + url("deleted") + "\n");
		uei("-Xjam:install=" + url("notify.jad"));
		awaitPost("/installed 900 Success");
		uei("-Xjam:remove=Counter_Example");
		awaitPost("/deleted 912 Deletion Notification");
	}

	@Test(timeout = 120000)
	public void runByNumberAndByStorageNameKeepsTheSuitesRecordStore() throws Exception {
		install();
		uei("-Xjam:run=1");
		exitCounter("Counter: 1");
		uei("-Xjam:run=Counter_Example");
		exitCounter("Counter: 2");
	}

	@Test
	public void removeByStorageNameAndAll() throws Exception {
		install();
		uei("-Xjam:remove=Counter_Example");
		assertEquals("", uei("-Xjam:storageNames"));
		install();
		uei("-Xjam:remove=all");
		assertEquals("", uei("-Xjam:storageNames"));
	}

	@Test(timeout = 180000)
	public void runAndRemoveOfAnUnknownStorageNameShowTheUiAndKeepTheSuites() throws Exception {
		install();
		String[] commands = { "-Xjam:run=NoSuch_Suite", "-Xjam:remove=NoSuch_Suite" };
		for (int i = 0; i < commands.length; i++) {
			// The command process itself must end within 60 s while the suite list stays on
			// screen.
			assertTrue(start(new File(DIR, "uei.txt"), emulator(new String[] { commands[i] }), OPTIONS).waitFor(60, TimeUnit.SECONDS));
			// await returns an offset relative to gScreenMark, so adding it makes the second round
			// wait for a new menu line.
			gScreenMark += await(SCREEN, gScreenMark, "menu Key store\n");
			key("menu Exit");
		}
		assertEquals("Counter_Example\n", uei("-Xjam:storageNames"));
	}

	@Test(timeout = 120000)
	public void transientInstallsRunsAndDeletes() throws Exception {
		runsUntilExitThenDeleted("-Xjam:transient=file:" + JAD);
		assertTrue(uei("-Xjam:transient").contains("Invalid suite argument: "));
	}

	@Test(timeout = 120000)
	public void descriptorInstallsRunsAndDeletes() throws Exception {
		runsUntilExitThenDeleted("-Xdescriptor:file:" + JAD);
	}

	@Test(timeout = 120000)
	public void classpathAndClassRunInAVmOfTheirOwn() throws Exception {
		// A plain file holds the keys instead of the FIFO, so "menu Exit" is waiting when the
		// MIDlet starts.
		File keys = write(new File(DIR, "keys.txt"), "menu Exit\n");
		File screen = new File(DIR, "own-screen.txt");
		File out = new File(DIR, "own.txt");
		run(out, emulator(new String[] { "-classpath", JAD.getParent() + "/counter.jar", "example.CounterMidlet" }),
			"-Ddevice.screen=" + screen + " -Ddevice.input=" + keys);
		awaitLog("Notification of midlet suite shutdown: Counter - Example");
		assertTrue(read(out), read(out).contains("Counter: 1\n"));
		assertTrue(read(screen), read(screen).startsWith("== Counter\nCount:\n1\n"));
	}

	@Test(timeout = 120000)
	public void launchSuiteByNameAndVendor() throws Exception {
		install();
		uei("-Xjam:launchSuite=Counter,Example");
		exitCounter("Counter: 1");
		assertTrue(uei("-Xjam:launchSuite=Counter,Nobody").contains("The suite is not installed."));
		assertTrue(uei("-Xjam:launchSuite").contains("Invalid suite argument: "));
	}

	@Test
	public void platformRequestGoesToItsHandler() throws Exception {
		uei("-Xjam:platformRequest=ams://useralert?type=\"info\"&text=\"Hello\"");
		awaitLog("[info] Hello (OK)");
	}

	@Test(timeout = 120000)
	public void showUIShowsTheSuiteListUntilExit() throws Exception {
		uei("-Xjam:showUI");
		await(SCREEN, gScreenMark, "menu Key store\n");
		key("menu Exit");
	}

	@Test
	public void queryVersionAndHelp() throws Exception {
		String query = uei("-Xquery");
		assertTrue(query, query.contains("\nsecurity.domains: trusted,untrusted,operator,manufacturer\ndevice.list: Desktop\nDesktop.screen.width: 240\n"));
		String version = uei("-version");
		assertTrue(version, version.endsWith("\n\nConfiguration: CLDC-1.1\nProfile: MIDP-1.0, MIDP-2.0\n"));
		String help = uei("-help");
		assertTrue(help, help.contains("Usage:  emulator [options] <MidletClassName>\n"));
		assertTrue(help, help.contains("\n-Xdescriptor:<URL>\n"));
	}

	@Test
	public void domainMustBeOneOfTheDevice() throws Exception {
		assertFalse(uei("-Xdomain:operator", "-Xjam:storageNames").contains("Warning"));
		assertTrue(uei("-Xdomain:bogus", "-Xjam:storageNames").contains("Warning: Unknown domain; untrusted is used."));
	}

	void install() throws Exception {
		uei("-Xjam:install=file:" + JAD);
		awaitLog("Midlet suite installed: Counter - Example");
	}

	/** The counter shows its Form, then "Exit" from the keypad ends its suite. */
	void exitCounter(String count) throws Exception {
		awaitLog(count + "\n");
		await(SCREEN, gScreenMark, "== Counter\n");
		// Moves the screen mark past this form, so the next exitCounter waits for a new one.
		gScreenMark = read(SCREEN).length();
		key("menu Exit");
		awaitLog("Notification of midlet suite shutdown: Counter - Example");
		gLogMark = read(LOG).length();
		// the suite's exit reaches the listeners once its context is gone (polled every 200 ms);
		// a transient launch of the same suite before then would take that exit for its own
		Thread.sleep(2000);
	}

	void runsUntilExitThenDeleted(String argument) throws Exception {
		// start rather than run, because the command returns only after the suite ends, which
		// exitCounter brings about.
		Process uei = start(new File(DIR, "transient.txt"), emulator(new String[] { argument }), OPTIONS);
		exitCounter("Counter: 1");
		assertTrue(uei.waitFor(60, TimeUnit.SECONDS));
		// A transient or descriptor suite is gone once it has ended.
		assertEquals("", uei("-Xjam:storageNames"));
	}

	static String url(String path) {
		return "http://127.0.0.1:" + gServer.getAddress().getPort() + "/" + path;
	}

	static void key(String line) throws IOException {
		if (gKeypad == null)
			gKeypad = new FileOutputStream(KEYS);
		gKeypad.write((line + "\n").getBytes());
		gKeypad.flush();
	}

	static void awaitLog(String text) throws Exception {
		gLogMark += await(LOG, gLogMark, text);
	}

	static void awaitPost(String text) throws Exception {
		// Polls up to about 30 s; searches all posts so far, so an older post with the same text
		// also matches.
		for (int i = 0; i < 300 && gPosts.indexOf(text) < 0; i++)
			Thread.sleep(100);
		assertTrue(gPosts.toString(), gPosts.indexOf(text) >= 0);
	}

	/** Waits until the file holds the text after its first from chars; returns how far on it ends. */
	static int await(File file, int from, String text) throws Exception {
		String after = "";
		// Polls every 100 ms, about 30 s in all, rereading the whole file each time; from must not
		// exceed the file's length.
		for (int i = 0; i < 300 && after.indexOf(text) < 0; i++) {
			Thread.sleep(100);
			after = read(file).substring(from);
		}
		assertTrue(after, after.indexOf(text) >= 0);
		// Offset relative to from: with from 100 and text "ab" found at 5, it returns 7 and the
		// caller's mark becomes 107.
		return after.indexOf(text) + text.length();
	}

	static String uei(String... arguments) throws Exception {
		// Every call overwrites uei.txt and returns only this command's output.
		return run(new File(DIR, "uei.txt"), emulator(arguments));
	}

	static String[] emulator(String[] arguments) {
		String[] command = new String[arguments.length + 1];
		command[0] = BIN + "emulator";
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		return command;
	}

	static String run(File out, String[] command) throws Exception {
		return run(out, command, OPTIONS);
	}

	/** Runs the command on the test's device home; returns what it printed into out. */
	static String run(File out, String[] command, String options) throws Exception {
		Process process = start(out, command, options);
		// After 60 s the process is killed, and whatever it printed is still returned.
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
		return out == null ? "" : read(out);
	}

	static Process start(File out, String[] command, String options) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// Stdout and stderr both go to out, or are discarded when out is null.
		builder.redirectOutput(out == null ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.to(out));
		builder.environment().put("MIDP_HOME", HOME.getPath());
		// The start script reads the device home and the VM options from these variables.
		builder.environment().put("MIDP_JAVA_OPTIONS", options);
		return builder.start();
	}

	static boolean amsAnswers() {
		try {
			// Anything answering on 9095 counts, whichever process holds the port.
			new Socket(InetAddress.getLoopbackAddress(), 9095).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static File write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	static String read(File file) throws IOException {
		// A missing file reads as "", so marks and waits start from 0.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	static void delete(File file) {
		// the device home links to the JDK's folders: a link is deleted, never followed
		File[] files = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		// The result is ignored; a folder that still holds files stays.
		file.delete();
	}
}
