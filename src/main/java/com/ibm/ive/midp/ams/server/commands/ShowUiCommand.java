/*
 * Shows the AMS application's user interface when a client asks for it.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.AmsApplication;

public class ShowUiCommand extends ClientCommand
{
	public void run() 
	{
		AmsApplication.getDefault().getUI().show();
	}

}
