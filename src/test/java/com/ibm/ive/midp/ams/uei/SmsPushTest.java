/*
 * Checks SMS between MIDlets and push launches in an AMS started with the SMS push service and one
 * VM per suite. startAmsAndInstall builds the Push suite's JAR from compiled test MIDlets on the
 * test classpath and installs its JAD in the operator domain. It then points device.sms in this
 * JVM at the SMS folder, which receive depends on. suite writes JARs and returns their JAD text,
 * and classpath builds the arguments that run one MIDlet straight from such a JAR. The log cursor
 * of UEIHandlerTest is shared, so each awaitLog looks only past the previous match.
 */
package com.ibm.ive.midp.ams.uei;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import device.SmsModem;

/**
 * SMS and push in the AMS of the command line's tests, with SMSPushService added by its property
 * and suites run in VMs of their own (midp.multimidletmode=false), in the operator domain. The
 * installed suite "Push" has the MIDlet midlets.PushTarget with the static push connection
 * sms://:5400 for senders 555*; messages from other phones are put into the stand-in's SMS
 * folder, <device home>/sms.
 */
public class SmsPushTest {

	/**
	 * Every suite built here asks for these permissions, in both its manifest and its JAD.
	 */
	static final String PERMISSIONS = "MIDlet-Permissions: javax.microedition.io.Connector.sms, javax.wireless.messaging.sms.send, "
		+ "javax.wireless.messaging.sms.receive, javax.microedition.io.PushRegistry\n";
	static final File SMS = new File(UEIHandlerTest.HOME, "sms");

	@BeforeClass
	public static void startAmsAndInstall() throws Exception {
		UEIHandlerTest.startServerAndAms(" -DAmsService-com.ibm.oti.pushregistry.SMSPushService=1 -Dmidp.multimidletmode=false");
		UEIHandlerTest.uei("-Xjam:remove=all");
		// The push line's filter 555* decides which senders can launch PushTarget; PushRegistrar
		// goes into the same JAR.
		File jad = UEIHandlerTest.write(new File(UEIHandlerTest.DIR, "push.jad"), suite("Push", "MIDlet-1: Push, , midlets.PushTarget\n"
			+ "MIDlet-Push-1: sms://:5400, midlets.PushTarget, 555*\n", new String[] { "PushTarget", "PushRegistrar" }));
		UEIHandlerTest.uei("-Xdomain:operator", "-Xjam:install=file:" + jad);
		UEIHandlerTest.awaitLog("Midlet suite installed: Push - Test");
		// Set only after the install; receive calls SmsModem in this JVM and then watches
		// SMS/<port> for the message to be taken.
		System.setProperty("device.sms", SMS.getPath());
	}

	@AfterClass
	public static void shutdownAms() throws Exception {
		UEIHandlerTest.shutdownAms();
	}

	/** Writes the suite's JAR (with the test MIDlets named) and returns its JAD. */
	static String suite(String name, String midlets, String[] classes) throws Exception {
		// The same attribute text goes into the manifest, after Manifest-Version, and into the
		// JAD, so the two can never differ.
		String jad = "MIDlet-Name: " + name + "\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n" + midlets + PERMISSIONS
			+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
		File jar = new File(UEIHandlerTest.DIR, name + ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + jad).getBytes())));
		for (int i = 0; i < classes.length; i++) {
			out.putNextEntry(new JarEntry("midlets/" + classes[i] + ".class"));
			// A class missing from the test classpath makes getResourceAsStream return null, and
			// this line then throws.
			out.write(SmsPushTest.class.getResourceAsStream("/midlets/" + classes[i] + ".class").readAllBytes());
		}
		out.close();
		// Jar-URL and size are added only after close, so the size is that of the finished JAR;
		// the URL is relative to the JAD's folder.
		return jad + "MIDlet-Jar-URL: " + jar.getName() + "\nMIDlet-Jar-Size: " + jar.length() + "\n";
	}

	static String[] classpath(String jar, String midlet) {
		// -Xdomain:operator comes before -classpath, so the MIDlet runs with the permissions of
		// the operator domain.
		return new String[] { "-Xdomain:operator", "-classpath", new File(UEIHandlerTest.DIR, jar).getPath(), midlet };
	}

	/** A text from another phone to the port; waits until a listener has taken it. */
	static void receive(String from, int port, String text) throws Exception {
		// A system property of this JVM, so the sender number stays set for later calls until it
		// is changed.
		System.setProperty("device.sms.number", from);
		SmsModem.send(true, text.getBytes(), "1", port, 0);
		// Waits up to about 30 s for the port's folder to become empty, meaning a listener has
		// taken the message; on timeout it returns without failing.
		for (int i = 0; i < 300 && new File(SMS, String.valueOf(port)).list().length > 0; i++)
			Thread.sleep(100);
	}

	@Test(timeout = 180000)
	public void aTextAndABinaryMessageGoFromOneMidletToAnother() throws Exception {
		// The returned JADs are not used: both MIDlets run straight from their JARs and are never
		// installed.
		suite("Sender", "MIDlet-1: Sender, , midlets.SmsSender\n", new String[] { "SmsSender" });
		suite("Receiver", "MIDlet-1: Receiver, , midlets.SmsReceiver\n", new String[] { "SmsReceiver" });
		File out = new File(UEIHandlerTest.DIR, "receiver.txt");
		// start rather than run, so the receiver keeps running in the background while the sender
		// runs to completion.
		UEIHandlerTest.start(out, UEIHandlerTest.emulator(classpath("Receiver.jar", "midlets.SmsReceiver")), UEIHandlerTest.OPTIONS);
		UEIHandlerTest.uei(classpath("Sender.jar", "midlets.SmsSender"));
		UEIHandlerTest.await(out, 0, "Received: hello\n");
		UEIHandlerTest.await(out, 0, "Heard: 3 bytes\n");
	}

	@Test(timeout = 180000)
	public void aStaticPushLaunchesItsMidletForSendersItsFilterAccepts() throws Exception {
		// Log length before the refused message, so the check below looks only at new log text.
		int mark = UEIHandlerTest.read(UEIHandlerTest.LOG).length();
		receive("4440000", 5400, "refused");
		Thread.sleep(1000);
		// 4440000 does not match 555*, so there must be no launch; this is checked only over the
		// one second waited.
		assertFalse(UEIHandlerTest.read(UEIHandlerTest.LOG).substring(mark).contains("midlet launching: Push - Test - midlets.PushTarget"));
		// 5551234 matches 555*, so PushTarget launches and logs the pushed text.
		receive("5551234", 5400, "wake");
		UEIHandlerTest.awaitLog("Pushed on sms://:5400: wake from sms://5551234\n");
	}

	@Test(timeout = 180000)
	public void aMidletRegistersAConnectionAndAnAlarmThatLaunchTheTarget() throws Exception {
		File out = new File(UEIHandlerTest.DIR, "registrar.txt");
		UEIHandlerTest.run(out, UEIHandlerTest.emulator(classpath("Push.jar", "midlets.PushRegistrar")), UEIHandlerTest.OPTIONS);
		UEIHandlerTest.await(out, 0, "Alarm: 0\n");
		String printed = UEIHandlerTest.read(out);
		// The four outputs of the registrar are checked one by one, since only the last pair has a
		// fixed order.
		assertTrue(printed, printed.contains("Registered: midlets.PushTarget 12?\n") && printed.contains("Listed: sms://:5410\n")
			&& printed.contains("Listed: sms://:5400\n") && printed.contains("Unregistered: true null\nAlarm: 0\n"));
		UEIHandlerTest.awaitLog("Started without push data\n");
		// the new connection waits for messages once the target has ended
		receive("999", 5410, "dynamic");
		UEIHandlerTest.awaitLog("Pushed on sms://:5410: dynamic from sms://999\n");
	}
}
