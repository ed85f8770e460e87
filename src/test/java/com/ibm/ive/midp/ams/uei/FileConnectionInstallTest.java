/*
 * Starts the AMS with microedition.io.file.FileConnection.version set. It checks that installing a
 * suite puts its JAD and JAR, named by the storage name, in home/midlets under the device home,
 * and that -Xjam:list reports that storage name. It then checks that removing the suite empties
 * both the storage names and the folder.
 */
package com.ibm.ive.midp.ams.uei;

import static com.ibm.ive.midp.ams.uei.UEIHandlerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With microedition.io.file.FileConnection.version set, the AMS of the command line's tests keeps
 * its suites' files through file: connections (JSR_75_FileAccess): the JAD and JAR of an installed
 * suite are in home/midlets until it is removed.
 */
public class FileConnectionInstallTest {

	@BeforeClass
	public static void startAms() throws Exception {
		startServerAndAms(" -Dmicroedition.io.file.FileConnection.version=1.0");
	}

	@AfterClass
	public static void stopAms() throws Exception {
		shutdownAms();
	}

	@Test(timeout = 120000)
	public void installListAndRemove() throws Exception {
		// Removing all suites first leaves the folder with only this install's files.
		uei("-Xjam:remove=all");
		// Moving the log mark keeps awaitLog from matching an install notice of an earlier run.
		gLogMark = read(LOG).length();
		File midlets = new File(HOME, "home/midlets");
		uei("-Xjam:install=file:" + JAD);
		awaitLog("Midlet suite installed: Counter - Example");
		String[] files = midlets.list();
		// Sorted because File.list gives no fixed order.
		Arrays.sort(files);
		assertEquals("[Counter_Example.jad, Counter_Example.jar]", Arrays.asList(files).toString());
		assertTrue(uei("-Xjam:list").contains("\n  Storage name: Counter_Example\n"));
		uei("-Xjam:remove=Counter_Example");
		assertEquals("", uei("-Xjam:storageNames"));
		assertEquals(0, midlets.list().length);
	}
}
