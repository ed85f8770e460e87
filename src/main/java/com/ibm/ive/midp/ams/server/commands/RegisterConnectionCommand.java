/*
 * Adds a connecting client to the shared registry under its suite and vendor names, tied to the
 * dispatcher this command runs on.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.server.ClientRegistry;
import com.ibm.ive.midp.ams.server.requests.RegisterConnectionRequest;

public class RegisterConnectionCommand extends ClientCommand {
    
    public void run() {
        RegisterConnectionRequest request = (RegisterConnectionRequest)getRequest();
        String suiteName = request.getApplicationName();
        String vendorName = request.getVendorName();
        IRequestDispatcher requestDispatcher = getRequestDispatcher();
        // The remote ID is set before the client is added, so that later lookups by client ID can
        // find this dispatcher.
        requestDispatcher.setRemoteID(request.getClientID());
        ClientRegistry.getDefault().addClient(suiteName, vendorName, requestDispatcher);
    }
}
