/*
 * Runs a MIDP auto-test for the request by passing its URL and VM options to a new MidpTester.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.requests.MidpAutoTesterRequest;
import com.ibm.ive.midp.ams.uei.MidpTester;

public class MidpAutoTesterCommand extends ClientCommand
{
	public void run() 
	{
        MidpAutoTesterRequest request = (MidpAutoTesterRequest)getRequest();
        new MidpTester().runTests(request.getURL(), request.getVmOptions());
	}
}
