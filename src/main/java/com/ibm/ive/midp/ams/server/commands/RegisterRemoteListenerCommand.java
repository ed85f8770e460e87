/*
 * Creates a listener that wraps the calling client's dispatcher and attaches it to the installer
 * or the launcher, according to the request type.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.server.ClientRegistry;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.RemoteMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.server.RemoteMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.server.requests.RegisterRemoteListenerRequest;

public class RegisterRemoteListenerCommand extends ClientCommand {
    
    public void run() {
        RegisterRemoteListenerRequest request = (RegisterRemoteListenerRequest)getRequest();
        // The dispatcher is looked up by the remote ID that was set when the connection was
        // registered.
        IRequestDispatcher dispatcher = ClientRegistry.getDefault().getClientByRemoteID(getRequest().getClientID());
        switch (request.getType()) {
            // Type 0 attaches an installer listener, recording it in the registry as well as on
            // the installer so that it stays tied to this client's dispatcher.
            case 0 :
            {
                RemoteMidletSuiteInstallerListener listener = new RemoteMidletSuiteInstallerListener(dispatcher);
                ClientRegistry.getDefault().addInstallListener(dispatcher, listener);
                MidletSuiteInstaller.getDefault().addListener(listener);
                break;
            }
            // Type 1 does the same for the launcher; any other type matches no case and registers
            // nothing.
            case 1 :
            {
                RemoteMidletSuiteLauncherListener listener = new RemoteMidletSuiteLauncherListener(dispatcher);
                ClientRegistry.getDefault().addLauncherListener(dispatcher, listener);
                MidletSuiteLauncher.getDefault().addListener(listener);
                break;
            }
        }
    }
}
