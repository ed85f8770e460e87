/*
 * Passes a user's permission decision for a suite's function group on to the default service,
 * after looking the suite up by suite and vendor name.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;

public class NotifyPermissionChangeCommand extends ClientCommand
{
    public NotifyPermissionChangeCommand()
    {
    }

    public void run()
    {
        NotifyPermissionChangeRequest req = (NotifyPermissionChangeRequest)getRequest();
        MidletSuiteInfo info = MidletStorage.get(req.getSuiteName(), req
                .getVendorName());
        // No result code is set, and the permission manager's sender does not read one.
        TelecaService.getDefault().sendPermissionChangeNotification(info,
                req.getPermissionName(), req.getUserMode());
    }
}
