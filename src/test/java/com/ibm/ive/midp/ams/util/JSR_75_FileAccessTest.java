/*
 * Runs a small descriptor through save, rename and delete on the default IFileAccess. Boot has
 * first put a default entity on the thread and set the FileConnection version property. save
 * copies the stream into the suites directory as app.jad and reports the byte count through a
 * one-element array. rename then moves that file to app0000.jad, and delete removes it again.
 */
package com.ibm.ive.midp.ams.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.multimidlet.BaseEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the FileConnection version set, the installer's file work goes through file:// URLs.
 */
public class JSR_75_FileAccessTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
		Entity.setThreadsEntity(Thread.currentThread(), BaseEntity.createDefaultEntity(null));
		// Set here, before the test first calls FileAccess.getDefault for the access object it
		// uses.
		System.setProperty("microedition.io.file.FileConnection.version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void aDownloadedFileIsSavedRenamedAndDeletedByPath() throws IOException {
		File dir = new File("jsr75-access-test").getAbsoluteFile(); //$NON-NLS-1$
		File suites = new File(dir, "suites"); //$NON-NLS-1$
		// Leftovers from an earlier run are deleted so that save can take the plain name app.jad
		// and rename can take the first numbered one.
		new File(suites, "app.jad").delete(); //$NON-NLS-1$
		new File(suites, "app0000.jad").delete(); //$NON-NLS-1$
		dir.mkdirs();
		File source = new File(dir, "source.jad"); //$NON-NLS-1$
		FileOutputStream out = new FileOutputStream(source);
		out.write("MIDlet-Name: A\n".getBytes()); //$NON-NLS-1$
		out.close();
		IFileAccess access = FileAccess.getDefault();

		Connection connection = access.openConnection("file:" + source.getPath(), Connector.READ); //$NON-NLS-1$
		assertTrue(access.isFileConnection(connection));
		int[] size = {0};
		String saved = access.save(access.openInputStream(connection), suites.getPath(), "app", "jad", size, null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new File(suites, "app.jad").getPath(), saved); //$NON-NLS-1$
		// 15 is the length of "MIDlet-Name: A\n": 14 characters plus the newline.
		assertEquals(15, size[0]);

		String renamed = access.rename(saved, "app", "jad"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new File(suites, "app0000.jad").getPath(), renamed); //$NON-NLS-1$
		assertFalse(new File(saved).exists());

		assertTrue(access.delete(renamed));
		assertFalse(new File(renamed).exists());
	}
}
