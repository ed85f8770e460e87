/*
 * Answers a function-group request: it finds the stored suite by suite and vendor name, asks the
 * default service for the group that the named permission belongs to, and writes the answer back
 * into the request.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;

public class GetFunctionGroupCommand extends ClientCommand
{
    public GetFunctionGroupCommand()
    {
    }

    public void run()
    {
        GetFunctionGroupRequest req = (GetFunctionGroupRequest)getRequest();
        MidletSuiteInfo info = MidletStorage.get(req.getSuiteName(), req
                .getVendorName());
        FunctionGroupInfo fgInfo = TelecaService.getDefault()
                .getFunctionGroupInfo(info, req.getPermissionName());
        // A null info means the service knows no group for this permission. The result then
        // becomes 1, the group stays unset, and the permission manager does not cache it.
        if (fgInfo != null)
        {
            req.setFunctionGroup(fgInfo.fFunctionGroupName);
            req.setResult(0);
        }
        else
        {
            req.setResult(1);
        }
    }
}
