/*
 * Requests an update of the suite named by suite and vendor name; all state comes from
 * MidletSuiteRequest.
 */
package com.ibm.ive.midp.ams.server.requests;

public class UpdateMidletSuiteRequest extends MidletSuiteRequest {

	public UpdateMidletSuiteRequest() {
		super();
	}

	/**
	 * @param suiteName
	 * @param vendorName
	 */
	public UpdateMidletSuiteRequest(String suiteName, String vendorName) {
		super(suiteName, vendorName);
	}

}
