package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.core.IRequestServer;
import com.ibm.ive.midp.ams.core.RequestDispatcher;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.oti.lang.Entity;

public class LocalRequestDispatcher extends RequestDispatcher {
	private IRequestServer fRequestServer;
	private IExecutionContext fExecutionContext;
	
	
	public LocalRequestDispatcher(IExecutionContext context) {
		fRequestServer = context.getRequestServer();
		fExecutionContext = context;
		super.initialize(context);
	}
	
	
	/**
	 * Requests are handled directly on a request server in the calling thread, with no
	 * serialization.
	 */
	protected void sendRequest(IRequest request) {
		
		boolean callingInAms = false;
		MidletEntity mEntity = (MidletEntity)Entity.getCurrentEntity();
		// True only when the caller runs in AMS and this dispatcher belongs to some other context.
		if ((mEntity instanceof AmsApplication) && !(fExecutionContext instanceof AmsApplication)) {
			callingInAms = true;
		}

		//A call made from AMS on behalf of another context is handled by that context's request server;
		//all other calls are handled by the AMS request server.
		if (callingInAms) {
			fRequestServer.handleRequest(request, this);
		}
		else {
			AmsApplication.getDefault().getRequestServer().handleRequest(request, this);
		}
	}

	/**
	 * Completion is signalled on the request itself; no reply message is sent.
	 */
	public void sendRequestFinished(IRequest request) {
		request.notifyCompleted();
	}


	public void close() {
		
	}
}
