/*
 * Uninstalls the one MIDlet suite stored under the request's storage name, and reports failure to
 * the client as result 1.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.requests.DeleteMidletSuiteRequest;

public class DeleteMidletSuiteCommand extends ClientCommand
{
	public void run() 
	{
        DeleteMidletSuiteRequest request = 
            (DeleteMidletSuiteRequest)getRequest();
        
        MidletSuiteInfo midletSuite = 
            MidletStorage.get(request.getStorageName());
        
        // An unknown storage name gives result 1 and returns before the installer is called.
        if(midletSuite == null) {
            getRequest().setResult(1);
            return;
        }
        
        try
        {
			MidletSuiteInstaller.getDefault().uninstallMidletSuite(
            	midletSuite);
        }
        catch (AmsException e)
        {
        	// An uninstall error also gives result 1, but unlike the delete-all command it
        	// attaches no message.
        	e.printStackTrace();
        	getRequest().setResult(1);
        }       	   
	}  
}
