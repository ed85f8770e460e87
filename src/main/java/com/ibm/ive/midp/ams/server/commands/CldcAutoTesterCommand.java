/*
 * Runs a CLDC auto-test for the request by passing its URL and VM options to a new CldcTester.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.requests.CldcAutoTesterRequest;
import com.ibm.ive.midp.ams.uei.CldcTester;

public class CldcAutoTesterCommand extends ClientCommand
{
    public void run() 
    {
        CldcAutoTesterRequest request = (CldcAutoTesterRequest)getRequest();
        new CldcTester().runTests(request.getURL(), request.getVmOptions());
    }
}
