/*
 * Runs a MIDlet without installing it by giving the default launcher the request's class path,
 * MIDlet class name, JAD file name and VM options.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.requests.LaunchMidletWithoutInstallingRequest;

public class LaunchMidletWithoutInstallingCommand extends ClientCommand
{   
    public void run()
    {       
        LaunchMidletWithoutInstallingRequest request = 
            (LaunchMidletWithoutInstallingRequest)getRequest();
        MidletSuiteLauncher.getDefault().launchApplication(request.getClasspath(), request.getMidletClassName(), request.getJadFileName(), request.getVmOptions());
    } 
}
