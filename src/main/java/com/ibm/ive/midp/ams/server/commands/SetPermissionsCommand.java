/*
 * Updates permissions for the suite named by suite and vendor: it first writes the request's
 * metadata entry for the key, then sets that key's permission mode to the selected one.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.requests.SetPermissionsRequest;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;

public class SetPermissionsCommand extends ClientCommand
{	
	
	public void run()
	{
		SetPermissionsRequest request = (SetPermissionsRequest)getRequest();
		MidletSuiteId suite = new MidletSuiteId(request.getSuiteName(), request.getVendorName());
		MidletLoader.setMetadataEntry(suite, request.getMetadataClassName(), request.getKey(), request.getValue());
		MidletLoader.setPermissionMode(suite, request.getKey(), request.getSelectedMode());
	}  
}
