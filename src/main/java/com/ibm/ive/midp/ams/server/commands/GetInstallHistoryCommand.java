/*
 * Reads the install history and its validation flags from the shared InstallHistory and sets both
 * on the request.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.InstallHistory;
import com.ibm.ive.midp.ams.server.requests.GetInstallHistoryRequest;

public class GetInstallHistoryCommand extends ClientCommand
{
    public void run() 
    {
        GetInstallHistoryRequest request = (GetInstallHistoryRequest)getRequest();
        request.setHistory(InstallHistory.getHistory());
        request.setValidationFlags(InstallHistory.getValidationFlags());
    }
}
