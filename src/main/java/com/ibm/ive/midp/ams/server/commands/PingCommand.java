/*
 * Answers a ping by setting result 0 on the request, so the client sees success.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IRequest;

public class PingCommand extends ClientCommand
{
	public void run() 
	{
        IRequest request = getRequest();
        request.setResult(0);
	}
	

}
