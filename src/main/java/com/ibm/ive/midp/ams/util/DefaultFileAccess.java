/*
 * File access through native calls, the FileAccess that FileAccess.getDefault picks when no JSR 75
 * file API is reported. save and rename pick a free name in the target directory through
 * getUnusedFile and format. delete and rename refuse callers outside the bootstrap class path, and
 * openConnection and openInputStream go through DefaultFileConnection.
 */
package com.ibm.ive.midp.ams.util;

import com.ibm.oti.connection.file.FileOutputStream;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connection;

class DefaultFileAccess extends FileAccess {
	
	protected static final String USER_HOME = System.getProperty("user.home");
	protected static final String SERARATOR = System.getProperty("file.separator");

	static Random rand = new Random();
	
	public Connection openConnection(String url, int mode) throws IOException {
		DefaultFileConnection c = new DefaultFileConnection();
		String name = url;
		// Strips a leading "file:" scheme and surrounding whitespace before DefaultFileConnection
		// parses the rest.
		if (name.startsWith("file:")) name = name.substring(5);
		c.setParameters2(name.trim(), mode, true);
		return c;		
	}
	
	/**
	 * Tries prefix.extension first, then prefix0000, prefix0001 and so on: if app.jar and
	 * app0000.jar exist, app0001.jar is returned.
	 */
	private static String getUnusedFile(String path, String prefix, String extension) throws IOException {
		extension = "." + extension;
		String fileName = path + FILE_SEPARATOR + prefix + extension;	
		int count = 0;
		while (existsImpl(fileName)) {
			fileName = path + FILE_SEPARATOR + prefix + format(count) + extension;
			count++;
		}		
		return fileName;
	}
	
	/**
	 * Pads to four digits, turning 7 into 0007 and 123 into 0123; past 9999 the name search gives
	 * up with an IOException.
	 */
	private static String format(int count) throws IOException {
		if (count > 9999) throw new IOException();
		String countAsString = "";
		if (count < 10) {
			countAsString = "000" + count;
		} else if (count < 100) {
			countAsString = "00" + count;
		} else if (count < 1000) {
			countAsString = "0" + count;
		} else {
			countAsString = Integer.toString(count);
		}
		return countAsString;
	}
	
	public synchronized String save (
		InputStream inputStream, 
		String path, 
		String prefix, 
		String extension, 
		int[] totalSize, 
		IDataProgressListener progressListener
	) throws IOException {
		// totalSize[0] receives the number of bytes written, and the returned name is the file
		// actually created.
		String fileName = getUnusedFile(path, prefix, extension);
		FileOutputStream outputStream = new FileOutputStream(fileName, false);
 		try {
 			totalSize[0] = write(inputStream, outputStream, progressListener);
			outputStream.close();
		} catch (IOException e) {
			try {
				outputStream.close();
			} catch (IOException e2) {
				;
			}
		 	throw e;
		}
		return fileName;
	}
	
	public native long getAvailableStorageSpace() throws IOException;
	
	public boolean delete(String fileName) {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		return deleteImpl(fileName);
	}
	
	private static native boolean deleteImpl(String fileName);
	
	public String rename(String oldName, String prefix, String extension) throws IOException {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		// The new name stays in the same directory as the old file; renameImpl returning 0 means
		// the rename failed.
		int index = oldName.lastIndexOf(FileAccess.FILE_SEPARATOR);
		String path = oldName.substring(0, index);
		String newName = getUnusedFile(path, prefix, extension);
		if (renameImpl(oldName, newName) == 0) throw new IOException();
		return newName;
	}
	
	private static native int renameImpl(String oldName, String newName);
	
	public boolean copy(String path, String toPath, String fileName) throws IOException {
		return copyImpl(path, toPath, fileName);
	}	
		
	public boolean exists(String path) throws IOException {
		return existsImpl(path);
	}
	
	private static native boolean copyImpl(String path, String toPath, String fileName);
	private static native boolean existsImpl(String path);	
		
	public boolean isFileConnection(Connection connection) {
		return connection instanceof DefaultFileConnection;
	}

	public InputStream openInputStream(Connection connection) throws IOException {
		return ((DefaultFileConnection)connection).openInputStream();
	}
}
