/*
 * Checks the Teleca service with its permission manager and permission agent overrides. The AMS
 * starts with the three -D options, and ProsystServiceTest.serve starts ManagementServer on port
 * 7035, sharing that class's script pipe, printout and hear cursor. The test builds and installs a
 * suite from the Requests MIDlet, sends the server permission settings and group mappings, and
 * runs the suite. It follows the exchange with hear and answers the permission prompt from the
 * keypad. shutdownAms delegates, so the script, the listener and the AMS close in the same order
 * as in ProsystServiceTest.
 */
package com.ibm.ive.midp.ams.uei;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TelecaService, added by the property AmsService-com.ibm.wctme.mjsp.communications.TelecaService,
 * with the permission manager and agent that ask it, in the AMS of the command line's tests, against
 * the stand-in device-management server on port 7035. The suite "Req" runs the test MIDlet
 * midlets.Requests, which opens its Http-Url (the tests' HTTP server) and asks for a call.
 */
public class TelecaServiceTest {

	@BeforeClass
	public static void startAmsAndServer() throws Exception {
		// Each option starts with a space because startServerAndAms appends the string to OPTIONS.
		UEIHandlerTest.startServerAndAms(" -DAmsService-com.ibm.wctme.mjsp.communications.TelecaService=1"
			+ " -DPermissionManagerOverride=com.ibm.oti.security.midp.TelecaPermissionManager"
			+ " -DPermissionAgentOverride=javax.microedition.lcdui.TelecaUserPermission");
		ProsystServiceTest.serve(7035);
	}

	@AfterClass
	public static void shutdownAms() throws Exception {
		ProsystServiceTest.shutdownAms();
	}

	@Test(timeout = 180000)
	public void permissionChecksOfAMidletFollowTheServerAndAUserAlertReachesPlatformRequest() throws Exception {
		// The manifest gets the same attributes; Http-Url and the JAR size go into the JAD only.
		String jad = "MIDlet-Name: Req\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nMIDlet-1: Req, , midlets.Requests\n"
			+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
		File jar = new File(UEIHandlerTest.DIR, "req.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + jad).getBytes())));
		out.putNextEntry(new JarEntry("midlets/Requests.class"));
		out.write(getClass().getResourceAsStream("/midlets/Requests.class").readAllBytes());
		out.close();
		// No file named page exists in DIR, so the HTTP handler answers 204 to every request on
		// this URL, as the log checks below expect.
		File descriptor = UEIHandlerTest.write(new File(UEIHandlerTest.DIR, "req.jad"), jad + "Http-Url: " + UEIHandlerTest.url("page")
			+ "\nMIDlet-Jar-URL: req.jar\nMIDlet-Jar-Size: " + jar.length() + "\n");
		UEIHandlerTest.uei("-Xjam:install=file:" + descriptor);
		UEIHandlerTest.awaitLog("Midlet suite installed: Req - Test");

		// Must reach the server before the run: Net_Access is ask and Call_Control is never, and
		// the group lines map the HTTP and platformRequest permissions onto those groups.
		ProsystServiceTest.send("settings domain=untrusted Net_Access,ask,x,always Call_Control,never,x,never\n"
			+ "group javax.microedition.io.Connector.http Net_Access\ngroup javax.microedition.midlet.platformRequest Call_Control\n");
		UEIHandlerTest.uei("-Xjam:run=Req_Test");
		// "ask": the user's answer, always, is reported to the server
		ProsystServiceTest.hear("< 0 100 -1\n> 0 100 -1 [Net_Access,ask,x,always,Call_Control,never,x,never] [domain,untrusted]\n"
			+ "< 1 101 -1 javax.microedition.io.Connector.http\n> 1 101 -1 javax.microedition.io.Connector.http Net_Access\n");
		// Picks the answer and then confirms it; the server hears the always choice only after
		// both keys.
		UEIHandlerTest.key("menu Yes, always");
		UEIHandlerTest.key("menu OK");
		ProsystServiceTest.hear("< 2 102 -1 Net_Access always\n");
		// Three HTTP requests, all answered 204 because page is not a file.
		UEIHandlerTest.awaitLog("http 204\nhttp 204\nhttp 204\n");
		// "never"
		ProsystServiceTest.hear("< 3 101 -1 javax.microedition.midlet.platformRequest\n> 3 101 -1 javax.microedition.midlet.platformRequest Call_Control\n");
		// The never setting makes platformRequest throw a SecurityException inside the MIDlet,
		// which logs it.
		UEIHandlerTest.awaitLog("platformRequest java.lang.SecurityException");

		// An alert from the server takes the same platform-request path as -Xjam:platformRequest
		// and logs in the same [info] text (button) form.
		ProsystServiceTest.send("alert ams://useralert?type=\"info\"&text=\"Hi\"\n");
		ProsystServiceTest.hear("> 0 103 ams://useralert?type=\"info\"&text=\"Hi\"\n");
		UEIHandlerTest.awaitLog("[info] Hi (OK)");
	}
}
