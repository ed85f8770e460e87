/*
 * Pauses the midlet named in the request, but only if the current suite's lifecycle manager
 * reports it as running. A request for a midlet that is not running does nothing.
 */
package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.requests.PauseMidletRequest;
import com.ibm.oti.lang.Entity;

public class PauseMidletCommand extends ClientCommand {
	public void run() {
		PauseMidletRequest sr = (PauseMidletRequest)getRequest();
		String midletClassName = sr.getClassName();
		IMidletLifecycleManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager().getMidletLifecycleManager();
		// This guard means pauseMidlet is only called for a midlet the manager reports as running.
		if (mm.isMidletRunning(midletClassName)) {
			mm.pauseMidlet(midletClassName);
		}
	}
}
