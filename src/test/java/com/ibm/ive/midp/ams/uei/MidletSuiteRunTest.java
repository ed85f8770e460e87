/*
 * Builds a suite Test from the compiled MIDlets in test-classes/midlets and runs it in three ways:
 * in the AMS's VM, in a VM of its own that the AMS starts when midp.multimidletmode is false, and
 * alone through runAlone. ams restarts the AMS and remakes the suite only when its options change.
 * On every call it removes installed suites and moves the log and screen marks. A VM of its own
 * reads keypad lines from the named pipe SUITE_KEYS and writes its screen to SUITE_SCREEN.
 * suiteKey and amsKey wait for a text, move their mark, then send the next line, so each wait sees
 * only output that follows the previous key.
 */
package com.ibm.ive.midp.ams.uei;

import static com.ibm.ive.midp.ams.uei.UEIHandlerTest.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A suite made here from the MIDlets of the package midlets (test-classes) runs: in the AMS's VM
 * and, with midp.multimidletmode=false, in a VM of its own (both driven through the command line
 * and the AMS's keypad, on the harness of UEIHandlerTest), and alone through the start script and
 * MidletSuiteExecutionContext.main with its JAD and JAR, in isolation mode. A suite VM of its own
 * has its own keypad (a pipe), screen log and output here.
 */
public class MidletSuiteRunTest {

	static final File SUITE_JAD = new File(DIR, "test.jad");
	static final File SUITE_KEYS = new File(DIR, "suite-keys"), SUITE_SCREEN = new File(DIR, "suite-screen.txt"), OUT = new File(DIR, "suite.txt");
	static final String SUITE_OPTIONS = " -Ddevice.input=" + SUITE_KEYS + " -Ddevice.screen=" + SUITE_SCREEN;
	/**
	 * The four MIDlets of Test, in the order its selection screen lists them.
	 */
	static final String MIDLETS = "MIDlet-1: Life, , midlets.Life\nMIDlet-2: Second, , midlets.Second\nMIDlet-3: Screens, , midlets.Screens\nMIDlet-4: Requests, , midlets.Requests\n";

	/**
	 * Options of the running AMS; null until the first start.
	 */
	static String gMode;
	static OutputStream gSuiteKeys;
	static int gOutMark, gSuiteScreenMark;

	@BeforeClass
	public static void startAms() throws Exception {
		ams("");
	}

	@AfterClass
	public static void stopAms() throws Exception {
		shutdownAms();
	}

	/** An AMS with these options (a new one if needed), without suites; the suite's files. */
	static void ams(String more) throws Exception {
		// Tests that use the same options share one AMS instead of starting a new one.
		if (!more.equals(gMode)) {
			if (gMode != null)
				shutdownAms();
			gStart = null;
			startServerAndAms(more);
			gMode = more;
			gKeypad = null;
			// mkfifo turns SUITE_KEYS into a named pipe, so a suite VM reads keypad lines as they
			// are written.
			run(null, new String[] { "mkfifo", SUITE_KEYS.getPath() });
			// Life echoes Life-Text on start, as the "startApp hello" waits show; the Install-Url
			// of the example's JAD is what the AMS installs while Life runs.
			suite("test", MIDLETS, "Life-Text: hello\nInstall-Url: file:" + JAD + "\nHttp-Url: " + url("test.jad") + "\n");
		}
		// Each call starts from no installed suites and from the current ends of the log and the
		// screen.
		uei("-Xjam:remove=all");
		gLogMark = read(LOG).length();
		gScreenMark = read(SCREEN).length();
	}

	/** Writes name.jar (the MIDlets) and name.jad, of the suite Name; returns the JAD. */
	static File suite(String name, String midlets, String more) throws Exception {
		// The first letter of name is raised: "test" gives the suite Test and the storage name
		// Test_Tests.
		String attributes = "MIDlet-Name: " + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "\nMIDlet-Vendor: Tests\nMIDlet-Version: 1.0\n" + midlets
			+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
		// The manifest is parsed from the same attribute text that the JAD gets.
		Manifest manifest = new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + attributes).getBytes()));
		File file = new File(DIR, name + ".jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(file), manifest);
		// Every file of test-classes/midlets goes in, so each suite made here carries all the
		// MIDlets.
		File[] classes = new File("test-classes/midlets").listFiles();
		for (int i = 0; i < classes.length; i++) {
			jar.putNextEntry(new JarEntry("midlets/" + classes[i].getName()));
			jar.write(Files.readAllBytes(classes[i].toPath()));
		}
		jar.close();
		// MIDlet-Jar-Size is read only after the JAR is closed.
		return write(new File(DIR, name + ".jad"), attributes + "MIDlet-Jar-URL: " + file.getName() + "\nMIDlet-Jar-Size: " + file.length() + "\n" + more);
	}

	@Test(timeout = 180000)
	public void lifecycleInTheAmsVmAndPlatformRequestOfAJad() throws Exception {
		ams("");
		uei("-Xjam:install=file:" + SUITE_JAD);
		awaitLog("Midlet suite installed: Test - Tests");
		uei("-Xjam:run=Test_Tests");
		// Test has several MIDlets, so running it first shows its selection screen in the AMS's
		// screen log.
		await(SCREEN, gScreenMark, "== MIDletSuite\nLife\nSecond\nScreens\nRequests\n");
		key("key -5");
		awaitLog("Notification of midlet launching: Test - Tests - midlets.Life");
		awaitLog("midlets.Life startApp hello ");
		awaitLog("Notification of midlet launched: Test - Tests - midlets.Life");
		// the AMS's install prompts come in front of the MIDlet, which pauses
		amsKey("menu Install", "Install");
		amsKey("menu Yes", "Download and install it?");
		awaitLog("midlets.Life pauseApp\n");
		amsKey("menu Yes", "it anyway?");
		amsKey("menu Done", "== Move to group");
		amsKey("menu No", "Launch it now?");
		// The example suite is installed while Life stays paused behind the prompts.
		awaitLog("Midlet suite installed: Counter - Example");
		awaitLog("Notification of midlet paused: Test - Tests - midlets.Life");
		// Running and then Focus bring Life back to the front, which resumes it.
		amsKey("menu Running", "Running\n");
		amsKey("menu Focus", "Focus\n");
		awaitLog("midlets.Life startApp hello ");
		awaitLog("Notification of midlet resumed: Test - Tests - midlets.Life");
		amsKey("menu Exit", "== midlets.Life ");
		awaitLog("midlets.Life destroyApp\n");
		awaitLog("Notification of midlet shutdown: Test - Tests - midlets.Life");
	}

	@Test(timeout = 180000)
	public void lifecycleInAVmOfItsOwn() throws Exception {
		ams(" -Dmidp.multimidletmode=false");
		newSuiteVm();
		uei("-Xjam:install=file:" + SUITE_JAD);
		awaitLog("Midlet suite installed: Test - Tests");
		// The -Xj9arg options reach the suite VM and give it the pipe and a screen log of its own.
		uei("-Xjam:run=Test_Tests", "-Xj9arg:-Ddevice.input=" + SUITE_KEYS, "-Xj9arg:-Ddevice.screen=" + SUITE_SCREEN);
		suiteKey("key -5", "== MIDletSuite\nLife\nSecond\n");
		awaitLog("Notification of midlet launching: Test - Tests - midlets.Life");
		awaitLog("midlets.Life startApp hello ");
		// In a VM of its own, the suite's selection screen pauses while Life runs and resumes once
		// Life ends.
		awaitLog("Notification of midlet paused: Test - Tests - javax.microedition.lcdui.MidletSuite");
		suiteKey("menu Exit", "== midlets.Life ");
		awaitLog("midlets.Life destroyApp\n");
		await(LOG, gLogMark, "Notification of midlet shutdown: Test - Tests - midlets.Life");
		awaitLog("Notification of midlet resumed: Test - Tests - javax.microedition.lcdui.MidletSuite");
		// Stop from the AMS's running list ends the suite VM, and the loop gives it up to 30
		// seconds to exit.
		uei("-Xjam:showUI");
		key("menu Running");
		key("menu Focus");
		key("menu Stop");
		for (int i = 0; i < 300 && suiteVmRuns(); i++)
			Thread.sleep(100);
		assertFalse(suiteVmRuns());
	}

	@Test(timeout = 180000)
	public void screensShowAndAnswerTheKeypad() throws Exception {
		Process vm = runAlone(SUITE_JAD, "midlets.Screens");
		suiteKey("text hello", "custom paint\n");
		awaitOut("changed Text: hello\n");
		suiteKey("menu Next", "");
		suiteKey("key -2", "== Colors\nRed\nGreen\nBlue\n");
		suiteKey("key -5", "");
		awaitOut("list Green\n");
		suiteKey("menu Next", "");
		await(SUITE_SCREEN, gSuiteScreenMark, "timed\n");
		suiteKey("text abc", "== Note\nnews\n");
		suiteKey("menu Next", "[abc]\n");
		awaitOut("textbox abc\n");
		suiteKey("key -1", "board\n");
		awaitOut("key -1 action 1\n");
		suiteKey("menu Next", "");
		suiteKey("key -5", "tiles 2\n");
		awaitOut("game keys 256\n");
		suiteKey("menu Next", "");
		awaitOut("serially vibrate false backlight false\n");
		// The MIDlet ends after its last page and its VM exits; waitFor gives false if that takes
		// more than 30 seconds.
		assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
	}

	@Test(timeout = 180000)
	public void permissionPromptBothWaysThenPlatformRequests() throws Exception {
		Process vm = runAlone(SUITE_JAD, "midlets.Requests");
		awaitOut("checkPermission -1\n");
		// The first http request is refused through the prompt; the next one is allowed, which the
		// two 200 answers show.
		suiteKey("key -2", "Test asks for this permission.\nAllow it?\nYes, this session\nYes, this time\nNot this session\nNot this time\nNo\n");
		suiteKey("key -2", "");
		suiteKey("key -5", "");
		suiteKey("menu OK", "");
		awaitOut("http java.lang.SecurityException: The user refused the permission javax.microedition.io.Connector.http\n");
		suiteKey("key -1", "Allow it?\n");
		suiteKey("key -5", "");
		suiteKey("menu OK", "");
		awaitOut("http 200\nhttp 200\n");
		suiteKey("menu OK", "Test asks to call 123. Allow it?\n");
		assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
		String out = read(OUT);
		// The tel:, mailto: and http: requests reached the device's URL handler and mail client,
		// as the VM's output shows.
		assertTrue(out, out.contains("device: url handler: tel:123\n") && out.contains("device: mail client: mailto:ann@example.org\n")
			&& out.contains("device: url handler: http://127.0.0.1/page\n"));
	}

	@Test(timeout = 180000)
	public void recordStoreOfItsOwnIsSharedWithAnotherSuite() throws Exception {
		Process vm = runAlone(SUITE_JAD, "midlets.Life");
		awaitOut("midlets.Life startApp hello ");
		// gOutMark lies just past "startApp hello ", so the first line is the rest of Life's start
		// line, the value that Second must then report too.
		String count = read(OUT).substring(gOutMark).split("\n")[0];
		suiteKey("menu Exit", "Install\n");
		assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
		// A second suite with a Life-Text of its own; its Second must print the same value, read
		// from the store that Life used.
		vm = runAlone(suite("other", "MIDlet-1: Second, , midlets.Second\n", "Life-Text: other\n"), "midlets.Second");
		awaitOut("midlets.Second startApp other " + count + "\n");
		suiteKey("menu Exit", "Install\n");
		assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
	}

	@Test(timeout = 180000)
	public void platformRequestFromTheBackgroundIsAlertedThenOpened() throws Exception {
		ams("");
		uei("-Xjam:install=file:" + suite("background", "MIDlet-1: Background, , midlets.Background\n", ""));
		awaitLog("Midlet suite installed: Background - Tests");
		uei("-Xjam:run=Background_Tests");
		await(SCREEN, gScreenMark, "== midlets.Background");
		uei("-Xjam:showUI");
		// A request from the background is first alerted in the log and then opened by the URL
		// handler.
		awaitLog("[launch] Background asks to open http://127.0.0.1/page (YES/NO)\n");
		awaitLog("device: url handler: http://127.0.0.1/page\n");
		amsKey("menu Running", "menu Key store\n");
		amsKey("menu Stop", "== Running\n");
		awaitLog("midlets.Background destroyApp\n");
		key("menu Exit");
	}

	@Test(timeout = 180000)
	public void untrustedLocationIsRefusedWhenThePromptIsAnsweredNo() throws Exception {
		// The domain untrusted makes the location permission prompt, and the refusal reaches the
		// MIDlet as a SecurityException.
		Process vm = runAlone(SUITE_JAD, "midlets.Locate");
		suiteKey("key -2", "Allow it?\nYes, this time\nNot this time\nNo\n");
		suiteKey("key -2", "");
		suiteKey("key -5", "");
		suiteKey("menu OK", "");
		awaitOut("location java.lang.SecurityException: The user refused the permission javax.microedition.location.Location\n");
		assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
	}

	@Test(timeout = 180000)
	public void aMidletWhoseStartFailsIsDestroyedAndItsVmEnds() throws Exception {
		// Crash's start fails, after which destroyApp runs and the VM must exit by itself.
		Process vm = runAlone(suite("crash", "MIDlet-1: Crash, , midlets.Crash\n", ""), "midlets.Crash");
		awaitOut("midlets.Crash destroyApp\n");
		assertTrue(vm.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void classPathProgramRunsItsMain() throws Exception {
		// A suite without MIDlet lines still bundles midlets.Program; replaceFirst swaps the
		// trailing "jad" for "jar".
		File jar = new File(suite("program", "", "").getPath().replaceFirst("jad$", "jar"));
		// j9midp20 runs a plain main class from the class path and passes its arguments on.
		assertTrue(run(new File(DIR, "program.txt"), new String[] { BIN + "j9midp20", "-classpath", jar.getPath(), "midlets.Program", "a", "b" }).contains("Program a b\n"));
	}

	/** The suite alone through the start script as the README has it, in isolation mode. */
	static Process runAlone(File jad, String midlet) throws Exception {
		newSuiteVm();
		// DIR/test.jad gives DIR/test.jar.
		String jar = jad.getPath().replaceFirst("jad$", "jar");
		// The domain untrusted is what makes the Requests and Locate MIDlets meet permission
		// prompts.
		return start(OUT, new String[] { BIN + "j9midp20", "-classpath", jar, "-DLcduiIsolationExecutionMode=true",
			"javax.microedition.lcdui.MidletSuiteExecutionContext", jad.getPath(), "-jar:" + jar, "-midlet:" + midlet, "-domain:untrusted" },
			OPTIONS + SUITE_OPTIONS);
	}

	/**
	 * commandLine can be empty where the system doesn't report it; only a process whose command
	 * line names SUITE_KEYS counts as a suite VM.
	 */
	static boolean suiteVmRuns() {
		for (Iterator i = ProcessHandle.allProcesses().iterator(); i.hasNext();)
			if (((ProcessHandle) i.next()).info().commandLine().orElse("").contains(SUITE_KEYS.getPath()))
				return true;
		return false;
	}

	static void newSuiteVm() {
		// The pipe is opened anew for each VM, and both marks restart at 0 for the fresh screen
		// log and output.
		gSuiteKeys = null;
		gOutMark = gSuiteScreenMark = 0;
		SUITE_SCREEN.delete();
	}

	/** Once the suite's screen log shows the text after the last keypad line, the next line. */
	static void suiteKey(String line, String shown) throws Exception {
		await(SUITE_SCREEN, gSuiteScreenMark, shown);
		// Opened only after the screen shows text, since opening a FIFO for writing blocks until
		// the VM opens it for reading.
		if (gSuiteKeys == null)
			gSuiteKeys = new FileOutputStream(SUITE_KEYS);
		// The mark moves before the line is sent, so the next wait sees only what follows this
		// key.
		gSuiteScreenMark = read(SUITE_SCREEN).length();
		gSuiteKeys.write((line + "\n").getBytes());
		gSuiteKeys.flush();
	}

	static void amsKey(String line, String shown) throws Exception {
		await(SCREEN, gScreenMark, shown);
		// Same order as suiteKey: the mark moves before the key is sent.
		gScreenMark = read(SCREEN).length();
		key(line);
	}

	static void awaitOut(String text) throws Exception {
		// Moves gOutMark past the text found, so later waits on OUT start there.
		gOutMark += await(OUT, gOutMark, text);
	}
}
