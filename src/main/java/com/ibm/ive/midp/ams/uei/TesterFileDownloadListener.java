/*
 * Download listener for unattended test downloads: it ignores progress and start and finish
 * events, never cancels, and supplies no credentials, because getUserNameAndPassword returns null.
 */
package com.ibm.ive.midp.ams.uei;

import com.ibm.ive.midp.ams.util.IFileDownloadListener;

class TesterFileDownloadListener implements IFileDownloadListener {

     public void notifyDownloadStarting(int totalLength) {
     }

     public void notifyDownloadFinished() {
     }

     public boolean isCanceled() {
        return false;
     }

     public void notifyProgress(int percentDone) {
     }

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.util.IFileDownloadListener#getUserNameAndPassword(java.lang.String)
	 */
	public String[] getUserNameAndPassword(String url) {
		return null;
	}
}
