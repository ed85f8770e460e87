/*
 * Answers AMS requests in LCDUI isolation mode without any connection: each request completes at
 * once with result 0, and finishing or closing does nothing.
 */
package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.core.RequestDispatcher;

public class IsolationModeRequestDispatcher extends RequestDispatcher {
	
	public IsolationModeRequestDispatcher(IExecutionContext context) {
		super.initialize(context);
	}
	
	
	protected void sendRequest(IRequest request) {
		request.setResult(0);
	}

	public void sendSyncRequest(IRequest request, long timeout) {
		sendRequest(request);
	}


	public void sendRequestFinished(IRequest request) {
		
	}


	public void close() {
		
	}
}
