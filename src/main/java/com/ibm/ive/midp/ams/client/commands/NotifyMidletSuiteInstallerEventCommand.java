/*
 * Forwards suite-installer notifications to one listener, which is held in a static field and
 * shared by every instance. The request's event code selects the callback: 1 for installed, 2 for
 * uninstalled and 0 for install failed.
 */
package com.ibm.ive.midp.ams.client.commands;

import com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteInstallerEventRequest;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;

public class NotifyMidletSuiteInstallerEventCommand extends ClientCommand{

	/**
	 * Must be set through setListener before run handles any of the codes 0, 1 or 2.
	 */
	static IMidletSuiteInstallerListener fListener;
	
	static public void setListener(IMidletSuiteInstallerListener listener) {		
		fListener = listener;
	}
	
	public void run() {

		NotifyMidletSuiteInstallerEventRequest request = (NotifyMidletSuiteInstallerEventRequest)getRequest();

		// Codes other than 0, 1 and 2 fall through the switch, so nothing is done for them.
		switch (request.getEvent()) {
			case 1: // installed
				fListener.midletSuiteInstalled(request.getInfo(), request.isAnUpdate());
				break;
			case 2: // uninstalled
				fListener.midletSuiteUninstalled(request.getInfo());
				break;
			case 0: // install failed
				fListener.midletSuiteInstallFailed(request.getStatus(), request.getMessage(), request.getNotifyUrl());
				break;
		}
	}
	
}
