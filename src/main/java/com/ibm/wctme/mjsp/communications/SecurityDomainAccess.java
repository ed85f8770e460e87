/*
 * Supplies a suite's security domain id by sending a synchronous domain request to the management
 * side.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.midlet.execution.ISecurityDomainAccess;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;

public class SecurityDomainAccess implements ISecurityDomainAccess
{
    /**
     * The name and vendor arguments are not used. The request is built from the suite and vendor
     * names of the MIDlet entity running on the current thread, and the id is read straight from
     * the reply.
     */
    public String getSecurityDomain(String name, String vendor)
    {
        // Get the MIDlet entity.
        MidletEntity midletEntity = (MidletEntity) Entity.getCurrentEntity();
        MidletManager midMan = midletEntity.getMidletManager();

        GetPermissionDomainRequest req = new GetPermissionDomainRequest(midMan
                .getSuiteName(), midMan.getVendorName());
        RequestDispatcherAccess.getDispatcher().sendSyncRequest(req);
        String domainId = req.getDomainId();
        return domainId;
    }
}
