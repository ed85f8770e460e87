/*
 * Forwards suite-launcher notifications to one static listener that every instance shares. The
 * request's event code selects the callback. Suite-level events pass the suite and vendor names,
 * and midlet-level events also pass the midlet class name.
 */
package com.ibm.ive.midp.ams.client.commands;

import com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteLauncherEventRequest;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;

public class NotifyMidletSuiteLauncherEventCommand  extends ClientCommand {
	/**
	 * Must be set through setListener before run handles any of the codes listed in the switch.
	 */
	static IMidletSuiteLauncherListener fListener;
	
	static public void setListener(IMidletSuiteLauncherListener listener) {		
		fListener = listener;
	}
	
	public void run() {
		NotifyMidletSuiteLauncherEventRequest request = (NotifyMidletSuiteLauncherEventRequest)getRequest();
		
		// Only codes 0, 1, 2, 3, 4, 7 and 8 reach the listener. Any other code, such as 5 or 6, is
		// dropped without a call.
		switch (request.getEvent()) {
			case 2: // suite exit
				fListener.midletSuiteExit(request.getSuiteName(), request.getVendorName());
				break;
			case 4: // midlet launched
				fListener.midletLaunched(request.getSuiteName(), request.getVendorName(), request.getClassName());
				break;
			case 3: // midlet launching
				fListener.midletLaunching(request.getSuiteName(), request.getVendorName(), request.getClassName());
				break;
			case 7: // midlet shutting down
				fListener.midletShuttingDown(request.getSuiteName(), request.getVendorName(), request.getClassName());
				break;
			case 0: // suite launching
				fListener.midletSuiteLaunching(request.getSuiteName(), request.getVendorName());
				break;
			case 1: // suite shutting down
				fListener.midletSuiteShuttingDown(request.getSuiteName(), request.getVendorName());
				break;
			case 8: // suite unresponsive
				fListener.midletSuiteUnresponsive(request.getSuiteName(), request.getVendorName());
				break;
		}
	}
}
