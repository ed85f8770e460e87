/*
 * Empties the shared install history and sets no result or message on the request.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.InstallHistory;

public class ClearInstallHistoryCommand extends ClientCommand
{
    public void run() 
    {
        InstallHistory.clear();
    }
}
