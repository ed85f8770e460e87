/*
 * The file:// protocol handler (JSR 75 FileConnection), on this machine's files through java.io.File. "file://<host>/<path>" names
 * /<path> whatever the host; "file:<path>" without "//" names <path>. The path is used as
 * written: no %-escapes are decoded, and getURL answers the URL as opened (after a rename, with
 * the new name). Opening checks the permissions Connector.file.read and .write that the access
 * mode needs (callers that open the runtime's own files clear the permission manager first); the
 * mode is not enforced afterwards.
 */
package com.ibm.oti.connection.file;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Connection implements CreateConnection, FileConnection {

	/** "file:" plus the host part of the URL, if any. */
	private String fPrefix;
	/** The path, as written in the URL. */
	private String fPath;
	private boolean fOpen = true;

	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeouts) throws IOException {
		PermissionManager manager = PermissionManager.getManager();
		if (manager != null) {
			// READ needs only the read permission and WRITE only the write permission; READ_WRITE,
			// or any other mode, needs both.
			if (access != Connector.WRITE) {
				manager.checkPermission("javax.microedition.io.Connector.file.read"); //$NON-NLS-1$
			}
			if (access != Connector.READ) {
				manager.checkPermission("javax.microedition.io.Connector.file.write"); //$NON-NLS-1$
			}
		}
		int start = 0;
		if (spec.startsWith("//")) { //$NON-NLS-1$
			start = spec.indexOf('/', 2);
			if (start == -1) {
				throw new IllegalArgumentException(spec);
			}
		}
		fPrefix = "file:" + spec.substring(0, start); //$NON-NLS-1$
		fPath = spec.substring(start);
		return this;
	}

	private File file() {
		// Each call builds a new File from the current path, so after a rename every method acts
		// on the new name.
		return new File(fPath);
	}

	/** The index of the '/' before the name; a directory's name keeps its trailing '/'. */
	private int nameStart() {
		// Searching from the second-to-last character skips a trailing '/'. "/tmp/dir/" finds the
		// '/' at index 4, giving name "dir/" and path "/tmp/"; "/tmp/a.txt" gives name "a.txt".
		return fPath.lastIndexOf('/', fPath.length() - 2);
	}

	public boolean isOpen() {
		return fOpen;
	}

	public void close() {
		fOpen = false;
	}

	public boolean exists() {
		return file().exists();
	}

	public boolean isDirectory() {
		return file().isDirectory();
	}

	public boolean canRead() {
		return file().canRead();
	}

	/** -1 when the file doesn't exist. */
	public long fileSize() {
		return exists() ? file().length() : -1;
	}

	/** The free space of the file system that holds the file, or would hold it. */
	public long availableSize() {
		File file = file().getAbsoluteFile();
		// Walks up to the nearest existing ancestor, so a file not yet created reports the space
		// of the folder that would hold it; the result is 0 when no ancestor exists.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file == null ? 0 : file.getUsableSpace();
	}

	public String getName() {
		return fPath.substring(nameStart() + 1);
	}

	public String getPath() {
		return fPath.substring(0, nameStart() + 1);
	}

	public String getURL() {
		return fPrefix + fPath;
	}

	public void create() throws IOException {
		if (!file().createNewFile()) {
			throw new IOException(fPath);
		}
	}

	public void mkdir() throws IOException {
		if (!file().mkdir()) {
			throw new IOException(fPath);
		}
	}

	public void delete() throws IOException {
		if (!file().delete()) {
			throw new IOException(fPath);
		}
	}

	/** The file keeps its directory; the connection then names it by its new name. */
	public void rename(String newName) throws IOException {
		if (newName.indexOf('/') != -1) {
			throw new IllegalArgumentException(newName);
		}
		// The new name stays in the same folder: renaming "/tmp/a.txt" to "b.txt" moves it to
		// "/tmp/b.txt".
		String path = getPath() + newName;
		if (!file().renameTo(new File(path))) {
			throw new IOException(fPath);
		}
		// fPath changes only after a successful rename, so getURL and getName keep the old name
		// when the rename fails.
		fPath = path;
	}

	public InputStream openInputStream() throws IOException {
		// The stream is this package's FileInputStream, which reports a file that cannot be opened
		// as ConnectionNotFoundException.
		return new FileInputStream(fPath);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		// Writing starts at the beginning of the file and replaces what it held, since append is
		// false.
		return new FileOutputStream(fPath, false);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}
}
