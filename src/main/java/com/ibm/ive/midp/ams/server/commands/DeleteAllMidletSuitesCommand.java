/*
 * Uninstalls every installed MIDlet suite through the default installer.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;

public class DeleteAllMidletSuitesCommand extends ClientCommand
{	
	
	public void run()
	{
        try
        {
			MidletSuiteInstaller.getDefault().uninstallAllMidletSuites();
        }
        catch (AmsException e)
        {
        	// If uninstalling fails, the trace is printed and the request gets result 1 with the
        	// exception text as its message.
        	e.printStackTrace();
        	IRequest request = getRequest();
        	request.setResult(1);
        	request.setMessage(e.toString());
        }       	   		
	}  
}
