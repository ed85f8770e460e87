package com.ibm.ive.midp.ams.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

/**
 * Helper class to wrap file access depending on the version of javax.microedition.file that is installed.
 */
public interface IFileAccess {

    /*
     * Open a connection to a file.
     * @param url URL to connect to.
     * @param mode of opening the connection.
     * @return connection instance.
     * @throws IOException
     */
    public Connection openConnection(String url, int mode) throws IOException;

    /**
     * Save an input stream to the filesystem
     * @param inputStream stream of bytes to be saved. @see java.io.InputStream
     * @param targetPath directory in which the input stream should be saved.
     * @param filename base name of file.
     * @param extension for the file to be saved.
     * @param size of file. May get changed to actual written size at the end of the call.
     * @param listener to notify of save progress.
     * @return actual filename of the saved file.
     * @throws IOException
     */
    public String save(InputStream inputStream, String targetPath, String filename, String extension, int[] size, IDataProgressListener listener) throws IOException;

    /**
     * Delete a filesystem link.
     * @param path to delete. Can designate a file or a directory
     * @return true if link was deleted, false if link did not exist, or could not be deleted.
     */
    public boolean delete(String path);

    /**
     * Rename an existing filesystem link.
     * @param path to filesystem link to be renamed.
     * @param filename new base name of filesystem link.
     * @param extension new extension.
     * @return full path of filesystem link after rename operation completed.
     * @throws IOException
     */
    public String rename(String path, String filename, String extension) throws IOException;

    /**
     * Return the number of bytes available for storage in the file system.
     * @return available storage, measured in bytes.
     * @throws IOException
     */
    public long getAvailableStorageSpace() throws IOException;

    /**
     * Check is the connection passed in as a parameter is a connection to a local file.
     * @param connection
     * @return true if connection is a local file based connection.
     */
    public boolean isFileConnection(Connection connection);    

    /**
     * Open an inputstream on the file connection passed in as a parameter.
     * The @see isFileConnection is a prerequisite to calling this method.
     * @param connection
     * @return an input stream for the file.
     * @throws IOException
     */
    public InputStream openInputStream(Connection connection) throws IOException;

    /**
     * Copies file from one path to a different location.
     * @param sourcePath
     * @param targetPath
     * @param appJar name of the file to copy
     * @throws IOException
     * @return true if copy successful
     */
	public boolean copy(String sourcePath, String targetPath, String appJar) throws IOException;

	/**
     * Check to see if a file exists at a particular specified location.
     * @param path file location
     * @throws IOException
     * @return true if file exists.
     */
	public boolean exists(String path) throws IOException ;
}
