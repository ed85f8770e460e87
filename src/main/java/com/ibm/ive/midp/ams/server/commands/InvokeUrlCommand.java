/*
 * Logs the request's URL to standard error and passes it to the platform request manager.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.PlatformRequestManager;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.requests.InvokeUrlRequest;

import javax.microedition.io.ConnectionNotFoundException;

public class InvokeUrlCommand extends ClientCommand
{
    public void run() 
    {
        InvokeUrlRequest request = (InvokeUrlRequest)getRequest();

        System.err.println("Running invoke url command: " + request.getURL());
        
        try
        {
        	// A ConnectionNotFoundException prints its trace and sets result 1; any other outcome
        	// leaves the result as it was.
        	PlatformRequestManager.handleRequest(null, request.getURL());
        }
        catch (ConnectionNotFoundException e)
        {
        	e.printStackTrace();
        	request.setResult(1);
        }
    }
}
