/*
 * Adds nothing to MidletSuiteRequest, which serializes the suite name, the vendor and the optional
 * info.
 */
package com.ibm.ive.midp.ams.server.requests;

public class GetMidletSuiteInfoRequest extends MidletSuiteRequest {
    
    public GetMidletSuiteInfoRequest() {
    }
    
    public GetMidletSuiteInfoRequest(String suiteName, String vendorName) {
        super(suiteName, vendorName);
    }
}
