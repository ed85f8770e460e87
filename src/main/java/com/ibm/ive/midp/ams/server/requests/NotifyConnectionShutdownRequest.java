/*
 * Reuses RegisterConnectionRequest's two-string format unchanged: the application and vendor names
 * are written and read the same way.
 */
package com.ibm.ive.midp.ams.server.requests;

public class NotifyConnectionShutdownRequest extends RegisterConnectionRequest {

    public NotifyConnectionShutdownRequest() {
    }
    
    public NotifyConnectionShutdownRequest(String applicationName, String vendorName) {
        super(applicationName, vendorName);
    }

}
