/*
 * When a client reports that its connection is closing, removes it from the shared registry, found
 * by the application and vendor names in the request.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.ClientRegistry;
import com.ibm.ive.midp.ams.server.requests.NotifyConnectionShutdownRequest;

public class NotifyConnectionShutdownCommand extends ClientCommand {
    
    public void run() {
        NotifyConnectionShutdownRequest request = (NotifyConnectionShutdownRequest)getRequest();
        ClientRegistry.getDefault().removeClient(request.getApplicationName(), request.getVendorName());
    }
}
