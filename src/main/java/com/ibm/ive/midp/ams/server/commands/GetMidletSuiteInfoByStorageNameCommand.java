/*
 * Looks up one MIDlet suite by its storage name and sets it on the request.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoByStorageNameRequest;

public class GetMidletSuiteInfoByStorageNameCommand extends ClientCommand
{
	public void run() 
	{
		GetMidletSuiteInfoByStorageNameRequest request = (GetMidletSuiteInfoByStorageNameRequest)getRequest();
		MidletSuiteInfo suite = MidletStorage.get(request.getStorageName());
		// An unknown name passes null through as the info, and unlike the name-and-vendor lookup
		// the result is not set to 1.
		request.setInfo(suite);		
	}  
}
