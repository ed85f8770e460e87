/*
 * Passes the request's class name straight to the current suite's lifecycle manager to shut that
 * midlet down. Unlike pause and resume, it makes no running check first.
 */
package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.requests.ShutdownMidletRequest;
import com.ibm.oti.lang.Entity;

public class ShutdownMidletCommand extends ClientCommand {
	public void run() {
		ShutdownMidletRequest request = (ShutdownMidletRequest)getRequest();
		IMidletLifecycleManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager().getMidletLifecycleManager();
		mm.shutdownMidlet(request.getClassName());
	}
}
