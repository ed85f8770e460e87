/*
 * Handles an event-notification request by passing its event code and two integer arguments to the
 * shared EventManager for dispatch.
 */
package com.ibm.ive.midp.ams.client.commands;

import com.ibm.ive.midp.ams.client.events.EventManager;
import com.ibm.ive.midp.ams.client.requests.NotifyEventRequest;
import com.ibm.ive.midp.ams.core.ClientCommand;

public class NotifyEventCommand  extends ClientCommand {
	
	public void run() {
		NotifyEventRequest request = (NotifyEventRequest)getRequest();
		EventManager.getDefault().dispatchEvent(request.getEvent(), request.getArg1(), request.getArg2());		
	}

}
