/*
 * Adapts ILaunchHandler to the ProsystService given at construction, forwarding each suite launch
 * as a start-MIDlet request and returning that call's success flag unchanged.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.ILaunchHandler;

public class MidletSuiteLaunchHandler implements ILaunchHandler {

	private ProsystService fService;
	
	public MidletSuiteLaunchHandler(ProsystService service) {
		fService = service;
	}
	
	public boolean launchMidletSuite(MidletSuiteInfo info, String className, String uniqueToken) {
		return fService.sendStartMidletRequest(info, className, uniqueToken);
	}
	
}
