/*
 * Copies every stored MIDlet suite into an array, in storage index order, and sets that array as
 * the request's info.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.requests.GetAllMidletSuiteInfoRequest;

public class GetAllMidletSuiteInfoCommand extends ClientCommand
{
	public void run() 
	{
		GetAllMidletSuiteInfoRequest request = (GetAllMidletSuiteInfoRequest)getRequest();
		
		// The size is read only once, so the array length is the count at that moment; empty
		// storage gives an empty array.
		int numberOfSuites = MidletStorage.size();
		MidletSuiteInfo[] allSuites = new MidletSuiteInfo[numberOfSuites];
		for (int i = 0; i < numberOfSuites; i++)
		{
			allSuites[i] = MidletStorage.get(i);
		}

		request.setInfo(allSuites);		
	}  
}
