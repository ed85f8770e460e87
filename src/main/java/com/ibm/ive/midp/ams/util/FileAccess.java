/*
 * Base class for file access: getDefault chooses and caches one implementation, JSR_75_FileAccess
 * when the JSR 75 version property is set and DefaultFileAccess otherwise. write is the shared
 * stream copy that DefaultFileAccess.save uses. The abstract methods are the operations each
 * implementation supplies.
 */
package com.ibm.ive.midp.ams.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public abstract class FileAccess implements IFileAccess {
	
	// File separator ("/" on Unix).
	public static final char FILE_SEPARATOR = System.getProperty("file.separator").charAt(0);
	
	// Path separator (":" on Unix).
	public static final char PATH_SEPARATOR = System.getProperty("path.separator").charAt(0);
	
	// The location for midlet storage
	public static final String MIDLET_SUITES_LOCATION =  new StringBuffer(String.valueOf(System.getProperty("user.home")))
		.append(FILE_SEPARATOR)
		.append("midlets")
		.toString().replace(FILE_SEPARATOR, '/');
	
	private static IFileAccess gDefault;
	
	public static IFileAccess getDefault() throws IOException {
		if (gDefault == null) {
			String version = System.getProperty("microedition.io.file.FileConnection.version");
			// If the property is set but the FileConnection class is missing, an IOException is
			// thrown instead of falling back.
			if (version != null) {
				try {
					Class.forName("javax.microedition.io.file.FileConnection");
					gDefault = new JSR_75_FileAccess();
				} catch (ClassNotFoundException e) {
					throw new IOException(e.getMessage());
				}
			} else {
				gDefault = new DefaultFileAccess();
			}
		}
		return gDefault;
	}
	
	public int write (
		InputStream inputStream,
		OutputStream outputStream, 
		IDataProgressListener progressListener
	) throws IOException {
		byte[] b = new byte[32*1024];
		int totalSize = 0;

		// Copy the data, reporting progress and honouring cancellation.
		while (true) {
			
			// Before each read, a cancel request aborts with an IOException and progress reports
			// the bytes copied so far; progress is reported once more at end of stream.
			if (progressListener != null) {
				if (progressListener.isCanceled() == true) {
					throw new IOException();
				}
				progressListener.notifyProgress(totalSize);
			}
			// Reads as much as available() reports, capped at the 32 KB buffer. When it reports
			// nothing, one byte is requested so read blocks until data or end of stream, whereas a
			// zero-length read would return 0 and loop without ever seeing -1.
			int size = inputStream.available();
			if (size <= 0) {
				size = 1;
			} else if (size > b.length) {
				size = b.length;
			}
				
			int n = inputStream.read(b, 0, size);
			if (n == -1) {
				if (progressListener != null) {
					progressListener.notifyProgress(totalSize);
				}
				break;
			}
			outputStream.write(b, 0, n);
			totalSize += n;
		}
		return totalSize;
	}	
	
	public abstract boolean exists(String path) throws IOException;
	public abstract long getAvailableStorageSpace() throws IOException;
	public abstract Connection openConnection(String url, int mode) throws IOException;
	public abstract boolean isFileConnection(Connection connection);
	public abstract InputStream openInputStream(Connection connection) throws IOException;
	public abstract boolean copy(String path, String toPath, String fileName) throws IOException;
	public abstract String rename(String oldName, String prefix, String extension) throws IOException;
	public abstract String save (
		InputStream inputStream, 
		String path, 
		String prefix, 
		String extension, 
		int[] totalSize, 
		IDataProgressListener progressListener
	) throws IOException;
	public abstract boolean delete(String path);
}
