/*
 * Looks up a MIDlet suite by suite name and vendor name and returns it in the request.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoRequest;

public class GetMidletSuiteInfoCommand extends ClientCommand
{
	public void run() 
	{
		GetMidletSuiteInfoRequest request = (GetMidletSuiteInfoRequest)getRequest();
		MidletSuiteInfo suite = MidletStorage.get(request.getSuiteName(), request.getVendorName());		
		request.setInfo(suite);
		// The info is set even when it is null; a missing suite also sets result 1.
		if (suite == null)
			request.setResult(1);
	}  
}
