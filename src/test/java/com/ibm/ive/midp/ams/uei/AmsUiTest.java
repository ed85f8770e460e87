/*
 * Drives the AMS UI with keypad lines and checks each page by waiting for its text in the screen
 * log. startAms first builds four suites in OWN, all from the example's CounterMidlet. It then has
 * Sys and Upd pre-installed along with a group Games, starts the AMS, signs Signed with a fresh
 * root whose key becomes the device's key store, and installs Signed. Last, it starts a loopback
 * HTTP server over OWN. Each test begins at the root page through showUI. press and see advance
 * the shared mark gMark, so every wait matches only text shown after the previous one.
 */
package com.ibm.ive.midp.ams.uei;

import static com.ibm.ive.midp.ams.uei.UEIHandlerTest.*;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ive.midp.ams.server.AmsMidletSecurityOfficerTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The AMS UI (com.ibm.ive.midp.ams.ui) on the device stand-in, on the AMS of UEIHandlerTest's
 * harness: each test shows the UI (-Xjam:showUI), drives its pages with the keypad from the suite
 * list and reads the screen log. Besides the example suite, the AMS pre-installs a System and an
 * Update suite and a system group, and gets a suite signed with a key of the device's key store;
 * a loopback HTTP server of this test serves a suite whose JAR asks for a login.
 */
public class AmsUiTest {

	/**
	 * Absolute, so the file: URLs built from it are complete paths.
	 */
	static final File OWN = new File("ams-ui-test").getAbsoluteFile();
	/**
	 * KEY is the subject that keyStore() writes for the root. LIST, DETAILS and GROUP are the text
	 * that ends the list page, a suite's details page and a group page.
	 */
	static final String KEY = "C=US;O=Test;CN=Test Root", LIST = "Signed - 1.0 Install Launch Details Delete ", DETAILS = "Back Update Permissions Restore ", GROUP = "Back Install Launch Details ";

	static HttpServer gOwnServer;
	/**
	 * Offset into screen(SCREEN) just past the last text matched; showUI resets it at the start of
	 * each test.
	 */
	static int gMark;

	@BeforeClass
	public static void startAms() throws Exception {
		// Emptying OWN first also means signSuite's keytool never meets an existing root alias.
		delete(OWN);
		OWN.mkdirs();
		suite("Sys", "");
		suite("Upd", "");
		suite("Hello", "MIDlet-2: Second, , example.CounterMidlet\n");
		suite("Signed", "");
		// The tests expect privilege 2 to show as System and privilege 1 to show as Update on the
		// details pages.
		gPreinstall = "Group-1: Games\nMIDlet-2: file:" + OWN + "/Sys.jad\nMIDlet-2-Privilege: 2\nMIDlet-3: file:" + OWN + "/Upd.jad\nMIDlet-3-Privilege: 1\n";
		startServerAndAms("");
		// the key store is read when first needed
		signSuite();
		// Installed only after signSuite has added the certificate and signature to the JAD, so
		// its details show the domain trusted.
		uei("-Xjam:install=file:" + OWN + "/Signed.jad");
		see("Midlet suite installed: Signed - Test", LOG, 0);
		// Port 0 lets the system pick a free port, which getAddress() reports when the URLs are
		// built.
		gOwnServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gOwnServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request path is joined to OWN, so a request for /Hello.jad gets OWN's
				// Hello.jad.
				File file = new File(OWN, exchange.getRequestURI().getPath());
				String login = exchange.getRequestHeaders().getFirst("Authorization");
				if (file.getName().equals("Slow.jad")) {
					// the JAD of Hello, its first byte at once and the rest 3 s later
					byte[] jad = Files.readAllBytes(new File(OWN, "Hello.jad").toPath());
					exchange.sendResponseHeaders(200, jad.length);
					exchange.getResponseBody().write(jad, 0, 1);
					exchange.getResponseBody().flush();
					// The pause keeps the install on its progress page long enough for
					// installPageProgressAndHistory to press Cancel.
					sleep(3000);
					exchange.getResponseBody().write(jad, 1, jad.length - 1);
				} else if (file.getName().equals("Hello.jar") && !("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes())).equals(login)) {
					// Without the expected Basic login, Hello.jar is refused with 401 and a realm,
					// which brings up the AMS's login page. The length -1 sends no body.
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Shop\"");
					exchange.sendResponseHeaders(401, -1);
				} else {
					// Every other path, Hello.jad included, is served whole with its file length.
					exchange.sendResponseHeaders(200, file.length());
					exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
				}
				// Closing ends the exchange, which for Slow.jad happens only after the delayed
				// rest has been written.
				exchange.close();
			}
		});
		gOwnServer.start();
	}

	@AfterClass
	public static void stopAms() throws Exception {
		// Stops the server at once, before the AMS is shut down.
		gOwnServer.stop(0);
		shutdownAms();
	}

	@Before
	public void showUI() throws Exception {
		// Marks the current end of the screen text so that this test's waits ignore the pages of
		// earlier tests.
		gMark = screen(SCREEN).length();
		uei("-Xjam:showUI");
	}

	/**
	 * List view: the suites as "name - version"; a suite's details and permissions, whose levels
	 * end at the domain's highest and whose choice Save stores; the refusals for System and Update
	 * suites, and the refusal of blanket for both network access and starting by itself.
	 */
	@Test
	public void listDetailsPermissions() throws Exception {
		listView(true);
		// In the list view every suite appears as "name - version", with Counter being the example
		// suite.
		see("Counter - 1.0 Sys - 1.0 Upd - 1.0 " + LIST);
		press("Counter - 1.0", "Details", "Privilege User Information (none) Vendor Example Security domain Untrusted ");
		see(DETAILS);
		press(null, "Permissions", "Phone calls Select Back ");
		// For the untrusted Counter, the levels stop at "Ask once a session".
		press(null, "Network access", "How may Counter use network access? Not allowed Ask every time Ask once a session  == Permission Cancel Save ");
		press("Not allowed", "Save", "Phone calls Select Back ");
		// Saving "Not allowed" stores Connector.http=1 in the suite's own folder, which slot
		// finds.
		assertTrue(read(new File(HOME, "suites/" + slot("Example-Counter") + "/permissionModes.properties")).contains("Connector.http=1\n"));
		press(null, "Back", DETAILS);
		press(null, "Back", LIST);
		// Sys, pre-installed with privilege System, refuses Delete.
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
		// For a System suite, network access shows only its current mode and offers no choice.
		press(null, "Network access", "== Permissions Net Access Ask every time The permissions of a System suite can't be changed.  == Permissions Back  ");
		press(null, "Back", "Phone calls Select Back ");
		press(null, "Back", DETAILS);
		press(null, "Back", LIST);
		press("Signed - 1.0", "Details", "Security domain trusted ");
		see(DETAILS);
		press(null, "Permissions", "Select Back ");
		// Signed is in the domain trusted, so its levels reach "Always allowed".
		press(null, "Network access", "Ask once a session Always allowed  == Permission Cancel Save ");
		press("Always allowed", "Save", "Select Back ");
		press(null, "Starting by itself", "Always allowed  == Permission Cancel Save ");
		// Blanket for starting by itself is refused because network access was just saved as
		// blanket.
		press("Always allowed", "Save", "Setting both Application Auto Invocation and Net Access to blanket");
		String modes = read(new File(HOME, "suites/" + slot("Test-Signed") + "/permissionModes.properties"));
		// "Always allowed" is stored as 5, and the refused choice must not reach PushRegistry.
		assertTrue(modes, modes.contains("Connector.http=5\n") && !modes.contains("PushRegistry=5"));
	}

	/**
	 * Update of an Update suite from its details, which first backs the suite up; Restore then
	 * puts the backed-up suite back.
	 */
	@Test
	public void updateAndRestore() throws Exception {
		listView(true);
		press("Upd - 1.0", "Details", "Privilege Update ");
		see(DETAILS);
		press(null, "Update", "Download and install it?  == Installing Yes No ");
		// The version offered equals the installed one, hence the reinstall prompt; the suite is
		// unsigned, hence "Install it anyway?".
		press(null, "Yes", "This version of the suite is installed already. Install it again?  == Installing Yes No ");
		press(null, "Yes", "Install it anyway?  == Installing Yes No ");
		press(null, "Yes", "Upd was updated. Launch it now? ");
		see("Yes No ");
		press(null, "No", DETAILS);
		// Restore applies only to privilege Update and puts back the suite that Update backed up.
		press(null, "Restore", "Restore Upd as it came from the factory?  == Details Yes No ");
		press(null, "Yes", "The suite was restored.  == Details Done ");
	}

	/**
	 * Group view: a suite moved to a group made in the group choice, the group renamed, refused
	 * deletes (a group with suites, a system group) and renames (the default group), and the
	 * emptied group deleted; a System suite can't be moved.
	 */
	@Test
	public void groups() throws Exception {
		listView(false);
		// In the group view the root page lists the groups; Other is the default group, which
		// holds every suite not moved elsewhere.
		see("Games Other Select Install Recent Running ");
		press("Other", "Select", "== Other ");
		see(GROUP);
		press("Sys - 1.0", "Move", "A suite of privilege System can't be moved.  == Other Done ");
		press(null, "Done", GROUP);
		press("Counter - 1.0", "Move", "== Move to group Games Other Done Create group ");
		press(null, "Create group", "== Group Done [] ");
		// Types the new group's name into its empty field.
		keys("text Mine");
		press(null, "Done", "Games Mine Other Done Create group ");
		// Choosing Mine and then Done moves Counter there and opens Mine.
		press("Mine", "Done", "== Mine ");
		see("Counter - 1.0 " + GROUP);
		press(null, "Back", "Games Mine Other Select Install Rename group ");
		// Mine still holds Counter, so it can't be deleted yet.
		press("Mine", "Delete group", "The group Mine is not empty.  == Applications Done ");
		press(null, "Done", "Rename group ");
		press("Games", "Delete group", "A system group can't be deleted.  == Applications Done ");
		press(null, "Done", "Rename group ");
		press("Other", "Rename group", "The default group can't be renamed.  == Applications Done ");
		press(null, "Done", "Rename group ");
		press("Mine", "Rename group", "== Group Done [Mine] ");
		// Four backspaces erase the four letters of "Mine" before "Ours" is typed.
		keys("text \b\b\b\bOurs");
		press(null, "Done", "Games Ours Other Select Install Rename group ");
		press("Ours", "Select", "== Ours ");
		see("Counter - 1.0 " + GROUP);
		// Moving Counter back to Other empties Ours, which the final Delete group then removes.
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
		// A hundred backspaces empty the URL field, whatever it held.
		keys("text " + "\b".repeat(100));
		press(null, "...", "http:// www. .com .net .org / ");
		press(null, "http://", "[http://] ");
		String url = "http://127.0.0.1:" + gOwnServer.getAddress().getPort() + "/";
		keys("text " + url.substring(7) + "Hello.jad");
		// The Size shown is the JAR's file length, which suite wrote into MIDlet-Jar-Size.
		press(null, "OK", "Name: Hello Version: 1.0 Size: " + new File(OWN, "Hello.jar").length() + " bytes Vendor: Test Download and install it?  == Installing Yes No ");
		press(null, "Yes", "== Log in Log in Cancel [] [] ");
		// Fills the two fields of the login page with the login that the server's handler accepts
		// for Hello.jar.
		keys("text ann", "key -2", "sleep 500", "text pw");
		// Hello is unsigned, so once the login passes the AMS asks whether to install it anyway.
		press(null, "Log in", "This suite is not signed: its source can't be checked. Install it anyway?  == Installing Yes No ");
		press(null, "Yes", "== Move to group Games Other Done Create group ");
		press("Games", "Done", "Hello was installed. Launch it now? ");
		see("Yes No ");
		press(null, "No", "Hello - 1.0 " + GROUP);
		// The delete prompt lists both MIDlets of Hello's JAD.
		press("Hello - 1.0", "Delete", "Hello holds these MIDlets: Hello Second  Delete Hello?  == Games Yes No ");
		press(null, "Yes", "== Games " + GROUP);
		press(null, "Install", "== Install From a URL Select Back ");
		// The field now holds the URL last installed from.
		press(null, "Select", "[" + url + "Hello.jad] ");
		see("OK Back History ");
		keys("text " + "\b".repeat(100) + url + "Slow.jad");
		// Slow.jad holds the download back, so the progress page with its Cancel stays up.
		press(null, "OK", "== Installing Cancel ");
		keys("menu Cancel");
		// After Cancel the log reports the install ending with status 13.
		see("Install failed with status: 13", LOG, 0);
		see("OK Back History ");
		// The history lists the newest URL first.
		press(null, "History", "== History " + url + "Slow.jad " + url + "Hello.jad ");
		see("OK Back Clear ");
		// OK copies the chosen entry into the URL field.
		press(null, "OK", "[" + url + "Slow.jad] ");
		see("OK Back History ");
		press(null, "History", "OK Back Clear ");
		press(null, "Clear", "== History OK Back Clear ");
		press(null, "Back", "OK Back History ");
		// After Clear the history page has no entries left to show.
		press(null, "History", "The history is empty.");
	}

	/**
	 * The key store lists the device's keys; Disable (confirmed) moves a key to the disabled keys,
	 * where Enable moves it back. A suite signed with a disabled key does not start; an unsigned
	 * one still does.
	 */
	@Test
	public void keyStore() throws Exception {
		listView(true);
		// The only key listed is the root that signSuite wrote into the device's key store.
		press(null, "Key store", "== Key store " + KEY + " Back Disable Disabled keys ");
		press(KEY, "Disable", "Disable this key? Suites signed with it will not start.  == Key store Yes No ");
		press(null, "Yes", "The key is disabled.  == Key store Done ");
		press(null, "Done", "== Key store Back Disable Disabled keys ");
		press(null, "Disabled keys", "== Disabled keys " + KEY + " Back Enable ");
		press(null, "Back", "Disabled keys ");
		press(null, "Back", LIST);
		// Signed was signed with the disabled key, so its launch is refused.
		press("Signed - 1.0", "Launch", "Signed can't start: the key that signed it is disabled.  == Applications Done ");
		press(null, "Done", LIST);
		// Upd is unsigned and still starts; its JAR holds CounterMidlet, hence the Counter page.
		press("Upd - 1.0", "Launch", "== Counter Count: 1 ");
		// The log length before Exit, so that see matches only a shutdown notice that comes
		// afterwards.
		int log = read(LOG).length();
		keys("menu Exit");
		see("Notification of midlet suite shutdown: Upd - Test", LOG, log);
		// Called directly to bring the UI back and to move gMark to the screen's current end.
		showUI();
		press(null, "Key store", "Disabled keys ");
		press(null, "Disabled keys", "== Disabled keys " + KEY + " Back Enable ");
		// Enabling the key again leaves the key store as the other tests find it.
		press(KEY, "Enable", "The key is enabled.  == Disabled keys Done ");
		press(null, "Done", "== Disabled keys Back Enable ");
	}

	/**
	 * A launched suite is among the running ones, where Focus brings it to the front and Stop ends
	 * it, and among the recent ones, where Launch starts it again; About names the product and
	 * its build; deleting a suite lists its record stores; Exit hides the AMS, which the next
	 * showUI shows again.
	 */
	@Test
	public void recentRunningAboutExit() throws Exception {
		listView(true);
		press("Counter - 1.0", "Launch", "== Counter Count: ");
		// Brings the UI in front of the running Counter.
		showOverSuite();
		press(null, "Running", "== Running Counter - 1.0 Back Focus Stop ");
		// Stop ends Counter, so the running list is left empty.
		press(null, "Stop", "== Running Back Focus Stop ");
		press(null, "About", "== About IBM MIDP 2.0 emulator; 2.3 (build 2.0) ");
		press(null, "Back", "== Running ");
		press(null, "Back", LIST);
		press("Counter - 1.0", "Launch", "== Counter Count: ");
		showOverSuite();
		press(null, "Running", "== Running Counter - 1.0 Back Focus Stop ");
		// "Count" is found once the suite is in front
		exitCounter("menu Focus", "menu Count", "sleep 500");
		showUI();
		see(LIST);
		// Counter, launched twice in this test, now shows among the recent suites.
		press(null, "Recent", "== Recent Counter - 1.0 Back Launch ");
		press(null, "Launch", "== Counter Count: ");
		exitCounter();
		showUI();
		see(LIST);
		// The record store "counter" was made while Counter ran; answering No keeps the suite.
		press("Counter - 1.0", "Delete", "Record stores of Counter: counter  Delete Counter?  == Applications Yes No ");
		press(null, "No", LIST);
		// Exit hides the AMS, and the pause lets that finish before showUI asks for it again.
		keys("menu Exit", "sleep 1000");
		showUI();
		// The UI comes back at its root page, the Applications list.
		see("== Applications Counter - 1.0 ");
	}

	/** Ends the Counter in front after the keypad lines, with its Exit. */
	void exitCounter(String... lines) throws Exception {
		int log = read(LOG).length();
		keys(lines);
		keys("menu Exit");
		see("Notification of midlet suite shutdown: Counter - Example", LOG, log);
	}

	/** Shows the UI over the running Counter, which it pauses. */
	void showOverSuite() throws Exception {
		int log = read(LOG).length();
		showUI();
		see("Notification of midlet paused: Counter - Example", LOG, log);
	}

	/** Switches the root page to the list view or to the group view. */
	static void listView(boolean list) throws Exception {
		press(null, "Display settings", "== Display settings MIDlet list Groups OK Cancel ");
		press(list ? "MIDlet list" : "Groups", "OK", "== Applications ");
	}

	/** Taps the item (unless null) and then the command; waits for the text on the screen. */
	static void press(String item, String command, String text) throws Exception {
		// The pause lets the item's selection take effect before the command's menu line.
		if (item != null)
			keys("menu " + item, "sleep 300");
		keys("menu " + command);
		see(text);
	}

	/** The folder number of a suite ("vendor-name") under the device home's suites. */
	static int slot(String suite) throws Exception {
		// The line's index plus 1: for "Example-Counter" on the second line of suites.lst this
		// gives 2, the folder suites/2. A name missing from the list gives 0.
		return Arrays.asList(read(new File(HOME, "suites/suites.lst")).split("\n")).indexOf(suite) + 1;
	}

	/** A suite of the example's MIDlet under another name, its JAD and JAR in OWN. */
	static void suite(String name, String more) throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// more goes between MIDlet-1 and the profile lines, for example Hello's extra MIDlet-2.
		String jad = "MIDlet-Name: " + name + "\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nMIDlet-1: " + name + ", , example.CounterMidlet\n" + more
			+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
		String[] lines = jad.split("\n");
		// Each JAD line also becomes a main manifest attribute. The name is what comes before the
		// first ':', and the value starts two characters later, past ": ". For example,
		// "MIDlet-Version: 1.0" gives MIDlet-Version with the value 1.0.
		for (int i = 0; i < lines.length; i++)
			main.putValue(lines[i].substring(0, lines[i].indexOf(':')), lines[i].substring(lines[i].indexOf(':') + 2));
		File jar = new File(OWN, name + ".jar");
		JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), manifest);
		// The JAR holds only CounterMidlet, so every suite made here shows the Counter page when
		// launched.
		out.putNextEntry(new JarEntry("example/CounterMidlet.class"));
		out.write(Files.readAllBytes(new File("example/classes/example/CounterMidlet.class").toPath()));
		out.close();
		// Written after the JAR is closed so that MIDlet-Jar-Size is its final length;
		// MIDlet-Jar-URL is relative to the JAD.
		write(new File(OWN, name + ".jad"), jad + "MIDlet-Jar-URL: " + name + ".jar\nMIDlet-Jar-Size: " + jar.length() + "\n");
	}

	/** Signs the suite "Signed" with a key of its own, which the device's key store gets. */
	static void signSuite() throws Exception {
		File keys = new File(OWN, "keys.p12");
		// startAms emptied OWN, so keytool finds no earlier alias root in this new store.
		run(null, new String[] { System.getProperty("java.home") + "/bin/keytool", "-keystore", keys.getPath(), "-storepass", "secret", "-storetype",
			"PKCS12", "-genkeypair", "-alias", "root", "-dname", "CN=Test Root,O=Test,C=US", "-keyalg", "RSA", "-keysize", "1024" });
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "secret".toCharArray());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign((PrivateKey) store.getKey("root", "secret".toCharArray()));
		// Signs Signed.jar exactly as suite wrote it, so the JAR must not change after this point.
		signature.update(Files.readAllBytes(new File(OWN, "Signed.jar").toPath()));
		File jad = new File(OWN, "Signed.jad");
		// The root's own certificate forms the whole chain and goes into the JAD after its other
		// lines, together with the signature.
		write(jad, read(jad) + "MIDlet-Certificate-1-1: " + Base64.getEncoder().encodeToString(store.getCertificate("root").getEncoded())
			+ "\nMIDlet-Jar-RSA-SHA1: " + Base64.getEncoder().encodeToString(signature.sign()) + "\n");
		// The device's key store gets this root's public key, in the format of
		// AmsMidletSecurityOfficerTest.keyStore.
		Files.write(new File(HOME, "lib/system.keystore").toPath(), AmsMidletSecurityOfficerTest.keyStore(store.getCertificate("root").getPublicKey()));
	}

	static void keys(String... lines) throws IOException {
		for (int i = 0; i < lines.length; i++)
			key(lines[i]);
	}

	static void see(String text) throws Exception {
		gMark = see(text, SCREEN, gMark);
	}

	/**
	 * Waits until the file holds the text after from; returns where it ends. Lines are joined by
	 * blanks, as the screen wraps them, and the screen log's menu lines are left out.
	 */
	static int see(String text, File file, int from) throws Exception {
		String after = "";
		// At most 300 polls, 100 ms apart, which is about 30 seconds before the assertion fails.
		for (int i = 0; i < 300 && after.indexOf(text) < 0; i++) {
			sleep(100);
			after = screen(file).substring(from);
		}
		// On failure the message shows all the text after from.
		assertTrue(after, after.indexOf(text) >= 0);
		// The offset just past the match, where the next wait begins its search.
		return from + after.indexOf(text) + text.length();
	}

	static String screen(File file) throws IOException {
		// Lines that begin with "menu " are dropped and newlines become blanks, so page text
		// matches across lines: "== Key store\nBack\n" becomes "== Key store Back ".
		return read(file).replaceAll("(?m)^menu .*\n", "").replace('\n', ' ');
	}

	static void sleep(int millis) {
		// An interrupt only ends the wait early.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
