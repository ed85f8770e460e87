/*
 * Answers a state query by asking the current suite's lifecycle manager for the named midlet's
 * state. The answer is written back onto the same request object.
 */
package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.requests.GetMidletStateRequest;
import com.ibm.oti.lang.Entity;

public class GetMidletStateCommand extends ClientCommand {
	public void run() {
		GetMidletStateRequest csr = (GetMidletStateRequest)getRequest();
		IMidletLifecycleManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager().getMidletLifecycleManager();
		// The state is stored on the request rather than returned, so the caller reads it from the
		// request once run finishes.
		csr.setState(mm.getMidletState(csr.getClassName()));
	}
	
}
