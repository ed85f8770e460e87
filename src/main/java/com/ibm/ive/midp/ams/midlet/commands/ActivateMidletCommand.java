/*
 * Handles an activate request in the current midlet suite. With no class name, the whole suite is
 * brought to the front. Otherwise a running midlet is brought forward and a midlet that is not
 * running is launched.
 */
package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.requests.ActivateMidletRequest;
import com.ibm.oti.lang.Entity;

public class ActivateMidletCommand extends ClientCommand {
	public void run() {
		ActivateMidletRequest sr = (ActivateMidletRequest)getRequest();
		String midletClassName = sr.getClassName();
		IMidletLifecycleManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager().getMidletLifecycleManager();
		// A null class name points at the suite as a whole, not at one midlet.
		if (midletClassName == null) {
			mm.bringSuiteToFront();
		}
		else {
			if (mm.isMidletRunning(midletClassName)) {
				mm.bringMidletToFront(midletClassName);
			}
			else {
				mm.launchMidlet(midletClassName);
			}
		}
	}
}
