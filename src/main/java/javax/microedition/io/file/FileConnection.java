/*
 * File or directory connection that can query, create, delete and rename what its URL names,
 * besides streaming its contents.
 */
package javax.microedition.io.file;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * A connection to a file or directory of the device's file system (JSR 75), named by a
 * file:/// URL.
 */
public interface FileConnection extends StreamConnection {
	public boolean isOpen();
	public boolean exists();
	public boolean isDirectory();
	public boolean canRead();
	/**
	 * Size of the file's contents in bytes.
	 */
	public long fileSize() throws IOException;
	/**
	 * Space left on the file system that holds the file.
	 */
	public long availableSize();
	public String getName();
	public String getPath();
	public String getURL();
	/**
	 * Makes a file at the URL; mkdir makes a directory.
	 */
	public void create() throws IOException;
	public void mkdir() throws IOException;
	public void delete() throws IOException;
	public void rename(String newName) throws IOException;
}
