/*
 * Launches an installed MIDlet suite by passing the request's suite info, chosen MIDlet class and
 * VM options to the default launcher; it sets no result.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.requests.LaunchMidletSuiteRequest;

public class LaunchMidletSuiteCommand extends ClientCommand
{	
	
	public void run()
	{		
        LaunchMidletSuiteRequest request = 
            (LaunchMidletSuiteRequest)getRequest();
    	MidletSuiteLauncher.getDefault().launchMidletSuite(request.getInfo(), request.getMidletClass(), request.getVmOptions());
	}  
}
