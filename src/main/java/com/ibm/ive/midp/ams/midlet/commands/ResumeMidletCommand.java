/*
 * Resumes the midlet named in the request, but only if the current suite's lifecycle manager
 * reports it as running. A request naming a midlet that is not running has no effect.
 */
package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.requests.ResumeMidletRequest;
import com.ibm.oti.lang.Entity;

public class ResumeMidletCommand extends ClientCommand {
	public void run() {
		ResumeMidletRequest sr = (ResumeMidletRequest)getRequest();
		String midletClassName = sr.getClassName();
		IMidletLifecycleManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager().getMidletLifecycleManager();
		// With this guard, resumeMidlet is never called for a midlet the manager does not report
		// as running.
		if (mm.isMidletRunning(midletClassName)) {
			mm.resumeMidlet(midletClassName);
		}
	}
}
