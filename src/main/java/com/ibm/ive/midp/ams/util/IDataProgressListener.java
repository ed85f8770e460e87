package com.ibm.ive.midp.ams.util;

/**
 * Callers use isCanceled to report a cancellation instead of an I/O error when a transfer fails.
 */
public interface IDataProgressListener {
    /**
     * Notify data processing progress
     * @param progress progress of the data processing
     */
    public void notifyProgress(int progress);

    /**
     * Check if userof this listener has canceled its task
     * @return true is user has canceled data processing
     */
    public boolean isCanceled();
    
}
