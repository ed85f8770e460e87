/*
 * Subscribes the calling client to one event type, or unsubscribes it, according to the request's
 * registration flag.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.server.ClientRegistry;
import com.ibm.ive.midp.ams.server.requests.RegisterForEventRequest;

public class RegisterForEventCommand extends ClientCommand {
    
    public void run() {
        RegisterForEventRequest request = (RegisterForEventRequest)getRequest();
        // The client is found by its remote ID, so this depends on the ID that was set when its
        // connection was registered.
        IRequestDispatcher dispatcher = ClientRegistry.getDefault().getClientByRemoteID(request.getClientID());
        if (request.isRegistrationRequest()) {
            ClientRegistry.getDefault().registerClientForEvent(dispatcher, request.getEvent());
        } else {
            ClientRegistry.getDefault().unregisterClientForEvent(dispatcher, request.getEvent());
        }
    }
}
