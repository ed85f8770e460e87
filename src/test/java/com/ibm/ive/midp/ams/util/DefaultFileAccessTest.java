/*
 * FileAccess.getDefault().rename moves a file to a name built from a base and an extension in the
 * file's own directory. Here suite.jar exists and suite0000.jar has been removed, so the download
 * must end up as suite0000.jar and be gone from its old path.
 */
package com.ibm.ive.midp.ams.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DefaultFileAccessTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
	}

	@Test
	public void aRenamedFileTakesTheFirstUnusedNumberedName() throws IOException {
		File dir = new File("file-access-test").getAbsoluteFile(); //$NON-NLS-1$
		dir.mkdirs();
		// Removed first so that a file left by an earlier run cannot push the result past 0000.
		new File(dir, "suite0000.jar").delete(); //$NON-NLS-1$
		new File(dir, "suite.jar").createNewFile(); //$NON-NLS-1$
		File download = new File(dir, "download.tmp"); //$NON-NLS-1$
		new FileOutputStream(download).close();

		String renamed = FileAccess.getDefault().rename(download.getPath(), "suite", "jar"); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(new File(dir, "suite0000.jar").getPath(), renamed); //$NON-NLS-1$
		assertTrue(new File(renamed).exists());
		assertFalse(download.exists());
	}
}
