package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.requests.ToBackgroundRequest;
import com.ibm.oti.lang.Entity;

/**
 * Sends the midlet named in the request to the background, but only if the current suite's
 * lifecycle manager reports it as running. Otherwise the request is ignored.
 */
public class ToBackgroundCommand extends ClientCommand {
	public void run() {
		ToBackgroundRequest sr = (ToBackgroundRequest)getRequest();
		String midletClassName = sr.getClassName();
		IMidletLifecycleManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager().getMidletLifecycleManager();
		// The same running check as pause and resume, so a midlet that is not running is left
		// untouched.
		if (mm.isMidletRunning(midletClassName)) {
			mm.sendMidletToBackground(midletClassName);
		}
	}
}
