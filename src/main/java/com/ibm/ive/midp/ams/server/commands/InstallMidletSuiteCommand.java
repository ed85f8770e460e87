/*
 * Installs a MIDlet suite from the request's JAD path, with an install adviser taken from the
 * application UI, and returns the installed suite's info.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.requests.InstallMidletSuiteRequest;

public class InstallMidletSuiteCommand extends ClientCommand
{	
	
	public void run()
	{
		InstallMidletSuiteRequest request = (InstallMidletSuiteRequest)getRequest();
		
		String jadPath = request.getJadPath();
		
		// With no path the request fails with result 1 and a message, before the UI or installer
		// is used.
		if (jadPath == null)
		{
			request.setResult(1);
			request.setMessage("Please specify a URL to install from");
			return;
		}
		
		// The UI picks the adviser from the request's show-UI flag and the path.
		IInstallAdviser adviser = AmsApplication.getDefault().getUI().getInstallAdviser(request.getShowUI(), jadPath);
		
		MidletSuiteInfo info = MidletSuiteInstaller.getDefault().installMidletSuite(jadPath, adviser, request.getForceInstallation(), request.getDomain());
		
		// The installer's null return is the only sign of failure here, so no message is attached.
		if (info == null)
		{
			request.setResult(1);
		}
		else
		{
			request.setMidletSuiteInfo(info);
		}		
	}  
}
