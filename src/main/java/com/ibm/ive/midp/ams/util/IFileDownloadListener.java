package com.ibm.ive.midp.ams.util;

/**
 * Callback interface used by file downloader instances.
 */
public interface IFileDownloadListener extends IDataProgressListener {
    /**
     * Notify listener that file download is about to start.
     * In the event that the file was a local file, the length
     * parameter gives an indication of how much data should 
     * be processed.
     * @param length of file to be downloaded.
     */
    public void notifyDownloadStarting(int length);

    /**
     * Notify download finished.
     */
    public void notifyDownloadFinished();

    /**
     * Request username and password.
     * @param realm
     */
    public String[] getUserNameAndPassword(String realm);
}
