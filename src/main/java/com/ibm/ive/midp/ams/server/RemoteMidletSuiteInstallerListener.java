/*
 * Forwards installer events to a remote party as asynchronous requests through a dispatcher. When
 * a send fails, the listener removes itself from the installer's listeners.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteInstallerEventRequest;
import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.core.Request;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

public class RemoteMidletSuiteInstallerListener implements IMidletSuiteInstallerListener {
	
	IRequestDispatcher fDispatcher;
	
	
	/**
	 * This dispatcher is kept for the listener's lifetime and is used for every event.
	 */
	public RemoteMidletSuiteInstallerListener(IRequestDispatcher dispatcher) {
		fDispatcher = dispatcher;
	}


	private void sendRequest(Request request) {
		try {
			// Any exception from the dispatcher removes this listener, so no later events reach
			// that party.
			fDispatcher.sendAsyncRequest(request);
		} catch (Exception e) {
			MidletSuiteInstaller.getDefault().removeListener(this);
			Logger.getDefault().log(getClass(), "Removed unresponsive installer listenter.");
		} 		
	}

	
	public void midletSuiteInstallFailed(int errorCode, String midletSuiteUrl, String message) {
		// Event 0: install failed
		Request request = new NotifyMidletSuiteInstallerEventRequest(
				0,
				errorCode, midletSuiteUrl, message);
		sendRequest(request);
	}

	
	/**
	 * The update flag goes in the same request as the suite info.
	 */
	public void midletSuiteInstalled(MidletSuiteInfo midletSuiteInfo, boolean update) {
		// Event 1: installed
		Request request = new NotifyMidletSuiteInstallerEventRequest(
				1,
				midletSuiteInfo, update);
		sendRequest(request);
	}

	
	public void midletSuiteUninstalled(MidletSuiteInfo midletSuiteInfo) {
		// Event 2: uninstalled
		Request request = new NotifyMidletSuiteInstallerEventRequest( 
				2,
				midletSuiteInfo);
		sendRequest(request);
	}

}
