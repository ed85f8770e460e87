/*
 * Updates an installed MIDlet suite, found by suite and vendor name, through the installer with an
 * adviser from the UI.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.requests.UpdateMidletSuiteRequest;

public class UpdateMidletSuiteCommand extends ClientCommand
{	
	
	public void run()
	{
        UpdateMidletSuiteRequest request = (UpdateMidletSuiteRequest)getRequest();
		MidletSuiteInfo suite = MidletStorage.get(request.getSuiteName(), request.getVendorName());		

        // An unknown suite fails with result 1 and a message before any adviser is created.
        if (suite == null)
		{
			request.setResult(1);
			request.setMessage("Invalid MIDlet specified.");
			return;
		}
        
        
        try
        {
            // The adviser always shows UI and gets the JAR URL from the request's own info, not
            // from the stored suite.
            IInstallAdviser adviser = AmsApplication.getDefault().getUI().getInstallAdviser(true, request.getInfo().getJarURL());
        	MidletSuiteInstaller.getDefault().updateMidletSuite(suite, adviser);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	request.setResult(1);
        	request.setMessage(e.getMessage());
        }       	   		
	}  
}
