/*
 * Relays launcher lifecycle events to a remote party as synchronous requests, each tagged with an
 * event code from 0 to 8. The two launching callbacks turn the request's result into a yes or no
 * answer. A send that throws, or a result of 2, unregisters this listener from the launcher.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteLauncherEventRequest;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.core.Request;

public class RemoteMidletSuiteLauncherListener implements IMidletSuiteLauncherListener {
	
	IRequestDispatcher fDispatcher;
	
	
	public RemoteMidletSuiteLauncherListener(IRequestDispatcher dispatcher) {
		fDispatcher = dispatcher;
	}

	
	private void sendRequest(Request request) {
		
		boolean unresponsive = false;
		try {
			// This send is synchronous, and the result read after it decides both whether the
			// listener is removed and what the launching methods answer.
			fDispatcher.sendSyncRequest(request);
		} catch (Exception e) {
			unresponsive = true;
		} 		
		// Result 2 marks an unresponsive listener.
		if (unresponsive || request.getResult() == 2) {
			// Removal comes after the send, so the current event is still attempted and only later
			// events skip this party.
			MidletSuiteLauncher.getDefault().removeListener(this);
			Logger.getDefault().log(getClass(), "Removed unresponsive launcher listenter.");
		}
	}
	
	
	public boolean midletSuiteLaunching(String externalAppId, String suiteName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				0,
				externalAppId, suiteName);
		sendRequest(request);
		// The suite launch goes ahead only when the result is 0; any other result, including 2,
		// returns false.
		return request.getResult() == 0;
	}

	
	public void midletSuiteShuttingDown(String externalAppId, String suiteName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				1,
				externalAppId, suiteName);
		sendRequest(request);
	}

	
	public void midletSuiteExit(String externalAppId, String suiteName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				2,
				externalAppId, suiteName);
		sendRequest(request);
	}

	
	public boolean midletLaunching(String externalAppId, String className, String displayName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				3,
				externalAppId, className, displayName);
		sendRequest(request);
		// The same rule applies to a single MIDlet: only a result of 0 allows the launch.
		return request.getResult() == 0;
	}

	
	public void midletShuttingDown(String externalAppId, String className, String displayName) {
		// Code 7, not 4, marks a MIDlet shutting down, because codes 4 to 6 mean launched, paused
		// and resumed.
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				7,
				externalAppId, className, displayName);
		sendRequest(request);
	}

	
	public void midletSuiteUnresponsive(String externalAppId, String midletName) {
		// Event 8 carries only the MIDlet name, with no class name or display name.
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				8,
				externalAppId, midletName);
		sendRequest(request);
	}

	
	public void midletLaunched(String externalAppId, String className, String displayName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest( 
				4,
				externalAppId, className, displayName);
		sendRequest(request);
	}

	
	public void midletPaused(String externalAppId, String className, String displayName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest(
				5,
				externalAppId, className, displayName);
		sendRequest(request);
	}

	
	public void midletResumed(String externalAppId, String className, String displayName) {
		Request request = new NotifyMidletSuiteLauncherEventRequest( 
				6,
				externalAppId, className, displayName);
		sendRequest(request);
	}

}
