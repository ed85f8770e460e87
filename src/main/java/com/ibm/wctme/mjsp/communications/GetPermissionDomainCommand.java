/*
 * Answers a domain request: it finds the stored suite by suite and vendor name, asks the default
 * service for its permission domain id, and writes that id into the request.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;

public class GetPermissionDomainCommand extends ClientCommand
{
    public GetPermissionDomainCommand()
    {
    }

    public void run()
    {
        GetPermissionDomainRequest req = (GetPermissionDomainRequest)getRequest();
       MidletSuiteInfo info = MidletStorage.get(req.getSuiteName(), 
                req.getVendorName());
        String domainId = TelecaService.getDefault().getPermissionDomain(info);
        // With result 1 the permission manager falls back to the domain it was given at
        // construction.
        if (domainId != null)
        {
            req.setDomainId(domainId);
            req.setResult(0);
        }
        else
        {
            req.setResult(1);
        }
    }
}
