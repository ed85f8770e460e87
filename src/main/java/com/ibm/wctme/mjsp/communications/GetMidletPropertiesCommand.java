/*
 * Answers a properties request by finding the matching MIDlet instance through the shared
 * ProsystService and copying its property array into the request.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.ClientCommand;

/**
 * Command to retrieve MIDlet properties.
 *
 */
public class GetMidletPropertiesCommand extends ClientCommand {

    public void run() {
        GetMidletPropertiesRequest request = (GetMidletPropertiesRequest) getRequest();

        MidletInstance midlet = ProsystService.getDefault().getMidletInstance(request.getSuiteName(), request.getVendorName(), request.getClassName());

        if (midlet != null) {
            request.setProperties(midlet.fProperties);
            // Result 0 means found; result 1 below means no instance matched, and the properties
            // are left as they were.
            request.setResult(0);
        } else {
            request.setResult(1);
        }
    }
}
