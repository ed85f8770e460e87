package com.ibm.ive.midp.ams.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Wrapper class version for JSR-75 APIs.
 */
class JSR_75_FileAccess extends FileAccess {

    /*
     * Open a connection to a file URL.
     * @param url url to file to connect to.
     * @param mode of opening the connection.
     * @return connection instance.
     * @throw IOException 
     */
    public Connection openConnection(String url, int mode) throws IOException {
        
        // File URLs use '/' whatever the platform separator is.
        if (FILE_SEPARATOR != '/') url = url.replace(FILE_SEPARATOR, '/');
        
        if (!url.startsWith("file:///")) { //$NON-NLS-1$
            if (url.startsWith("file:")) //$NON-NLS-1$
                url = url.substring("file:".length(), url.length()); //$NON-NLS-1$
            url = "file:///" + url; //$NON-NLS-1$
        }

        Connection connection = Connector.open(url.trim(), mode, true);
        
        return connection;
    }

    /**
     * Copy the contents of an input stream to a target directory for storage.
     * If the input stream is directed to a local file, it will be copied 
     * to the directory specified.
     * @param inputStream to be copied to directory targetDirectory
     * @param targetDirectory directory which should receive the copies bytes
     * @param sizes initial size to be saved-- updated with final file size upon return 
     * @return full path of link to file stored.
     * @throw IOException
     */
    public synchronized String save(InputStream inputStream, String targetDirectory, String filename, String extension, int[] sizes, IDataProgressListener fListener) throws IOException {
        Connection connection;
        FileConnection fileConnection;
        OutputStream outputStream = null;
        String fullpath = null;
        
        connection = Connector.open("file:///" + targetDirectory.replace(FILE_SEPARATOR, '/')); //$NON-NLS-1$
        FileConnection fileDirectory = (FileConnection)connection;
        
        if (!fileDirectory.exists()) {
            fileDirectory.mkdir();
        }
        // An expected size of 0 or -1 always passes this space check.
        if (sizes[0] > fileDirectory.availableSize()) {
            throw new IOException("Not enough space to save file");
        }
        // The free name is chosen while the directory is open, because candidate URLs are built
        // from the directory's URL.
        fileConnection = getUnusedFile(fileDirectory, filename, extension);
        fileDirectory.close();
        try {
            fileConnection.create();
            outputStream = fileConnection.openOutputStream();
            // The expected size is replaced by the number of bytes actually written.
            sizes[0] = write(inputStream, outputStream, fListener);
            outputStream.close();
            fileConnection.close();
        } catch (IOException e) {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ignore) {}
            
            // A partly written file is deleted so that it is not left behind; the original
            // exception is rethrown.
            if (fileConnection.isOpen()) {
                try {
                    fileConnection.delete();
                } catch (IOException ignore1) {}
                try {
                    fileConnection.close();
                } catch (IOException ignore1) {}
            }
            throw e;
        }
        // getPath starts with '/', which is dropped, so the result has no scheme and no leading
        // slash.
        fullpath = fileConnection.getPath().substring(1) + fileConnection.getName();

        return fullpath;
    }
    
    /*
     * Return an unused filename in the given directory
     * @param directory targe directory
     * @param filename suggested filename
     * @extension extension to be added to unused file
     */
    private static FileConnection getUnusedFile(FileConnection directory, String filename, String extension) throws IOException {
        FileConnection fileConnection;
        
        extension = '.' + extension;
        
        // Tries "app.jar" first, then "app0000.jar", "app0001.jar" and so on; once all 10000
        // numbered names are taken, format throws IOException.
        fileConnection = (FileConnection)Connector.open(directory.getURL() + '/' + filename + extension);
        int index = 0;
        
        while (fileConnection.exists()) {
            // Each probed connection is closed before the next; the returned one stays open and
            // the caller must close it.
            fileConnection.close();
            fileConnection = (FileConnection)Connector.open(directory.getURL() + '/' + filename + format(index) + extension);
            index++;
        }

        return fileConnection;
    }
    
    /*
     * Format an integer with a 4-digit positive numeric value.
     * Throw an IOException if index >= 10000.
     * @param index the number to be formatted
     * @return the formatted number as a string
     */
    private static String format(int index) throws IOException {
        
        // Capping at four digits keeps the numbered names a fixed width.
        if (index > 9999) {
            throw new IOException();
        }
        
        if (index < 10) return "000" + index; //$NON-NLS-1$
        if (index < 100) return "00" + index; //$NON-NLS-1$
        if (index < 1000) return "0" + index; //$NON-NLS-1$
                                    
        return Integer.toString(index);
    }
        
    /**
     * Delete a file
     * @param filename name of file
     * @return true if file was successfully deleted.
     */
    public synchronized boolean delete(String filename) {
        
        if (FILE_SEPARATOR != '/') filename = filename.replace(FILE_SEPARATOR, '/');
        try {
            // Any IOException, including a missing file, is reported as false.
            FileConnection fileConnection = (FileConnection)Connector.open("file:///" + filename); //$NON-NLS-1$
            fileConnection.delete();
            fileConnection.close();
            return true;
        } catch (IOException e) {
            return false;
        }    
    }
    
    /**
     * Rename a file to a new name
     * @param path name of file to be renamed.
     * @param newname target name of file to be renamed.
     * @param extension target extension of file to be renamed.
     */
    public synchronized String rename(String path, String newname, String extension) throws IOException {
        
        FileConnection targetFileToBeRenamed;
        String fileName;
        
        if (FILE_SEPARATOR != '/') path = path.replace(FILE_SEPARATOR, '/');
        targetFileToBeRenamed = (FileConnection)Connector.open("file:///" + path);
        FileConnection directory = (FileConnection)Connector.open("file://" + targetFileToBeRenamed.getPath());
        FileConnection fileConnection = getUnusedFile(directory, newname, extension);        
        directory.close();
        
        // The unused-name connection only reserves a name; it is closed without being created, and
        // the rename stays in the same directory.
        targetFileToBeRenamed.rename(fileConnection.getName());
        targetFileToBeRenamed.close();
        fileConnection.close();
        fileName = targetFileToBeRenamed.getPath().substring(1) + targetFileToBeRenamed.getName();
       
        return fileName;
    }

    /**
     * Return the number of bytes available for storage in the file system.
     * 
     * @return available storage, measured in bytes.
     * @throws IOException
     */
    public long getAvailableStorageSpace() throws IOException {
        Connection connection;
        FileConnection fileConnection;
        long space;
        
        // MIDLET_SUITES_LOCATION already uses '/' separators.
        connection = Connector.open("file:///" + MIDLET_SUITES_LOCATION); //$NON-NLS-1$
        fileConnection = (FileConnection)connection;
        space = fileConnection.availableSize();
        fileConnection.close();

        return space;
    }

    /**
     * Check is the connection passed in as a parameter is a connection to a local file.
     * @param connection
     * @return true if connection is a local file based connection.
     */
    public boolean isFileConnection(Connection connection) {
        return (connection instanceof FileConnection);
    }    

    /**
     * Open an inputstream to the file connection passed in as a parameter.
     * The @see isFileConnection is a prerequisite to calling this method.
     * @param connection
     * @return an input stream to the file.
     * @throws IOException
     */
    public InputStream openInputStream(Connection connection) throws IOException {
        return ((FileConnection)connection).openInputStream();
    }

    /*
     * Copies file from the sourcePath directory and write to targetPath directory.
     * 
     * @see @FileAccess.copy
     */
    public boolean copy(String sourcePath, String targetPath, String appJar) throws IOException {
    	FileConnection sourcefileConnection = null, targetFileConnection = null, targetDir = null;
    	InputStream sourceStream = null;
    	OutputStream targetStream = null;
    	int fileLength = 0;
    	boolean result = false;
    	
    	//source path
    	if (FILE_SEPARATOR != '/') sourcePath = sourcePath.replace(FILE_SEPARATOR, '/');
    	// Source and target files are both "<dir>/<appJar>".
    	sourcePath = sourcePath + "/" + appJar;
        sourcefileConnection = (FileConnection)Connector.open("file:///" + sourcePath);
        
        //target path
        if (FILE_SEPARATOR != '/') targetPath = targetPath.replace(FILE_SEPARATOR, '/');
    	targetDir = (FileConnection)Connector.open("file:///" + targetPath);
        
    	if (!targetDir.exists()) {
            targetDir.mkdir();
        }
    	
    	targetPath = targetPath + "/" + appJar;
    	targetFileConnection = (FileConnection)Connector.open("file:///" + targetPath);
    	if (!targetFileConnection.exists()) {
            targetFileConnection.create();
        } 
    	// The source size is compared with the free space in the target directory.
    	if (sourcefileConnection.fileSize() > targetDir.availableSize()) {
            throw new IOException("Not enough space to save file");
        }
    	
        if (targetDir != null) {
        	targetDir.close();
        }
        fileLength = 0;
        sourceStream = openInputStream(sourcefileConnection);
        targetStream = targetFileConnection.openOutputStream();

        fileLength = write(sourceStream, targetStream, null);
        // Succeeds only when the byte count written equals the source file size.
        if (sourcefileConnection != null && (fileLength == sourcefileConnection.fileSize()) ) {
            result = true;
        } else {
            result = false;
        }
        if (sourceStream != null) {
            sourceStream.close();
        }
        if (targetStream != null) {
            targetStream.close();
        }
        if (sourcefileConnection != null) {
            sourcefileConnection.close();
        }
        if (targetFileConnection != null) {
            targetFileConnection.close();
        }
    	
        return result;
    }
    
    /*
     * @see FileAccess.exists
     */
    public boolean exists(String path) throws IOException {
    	FileConnection connection = null;
    	boolean result = false;
    	
    	 if (FILE_SEPARATOR != '/') path = path.replace(FILE_SEPARATOR, '/');
         connection = (FileConnection)Connector.open("file:///" + path ) ;
         
        if (connection.exists()) {
        	result = true;
        }
        connection.close();
        
	    return result;
    }
}
