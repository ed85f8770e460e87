/*
 * Answers a settings request: it finds the stored suite by suite and vendor name, gets its
 * permission settings from the default service, and copies both the settings and the properties
 * arrays into the request.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;

public class GetPermissionsCommand extends ClientCommand
{
    public GetPermissionsCommand()
    {
    }

    public void run()
    {
        GetPermissionsRequest request = (GetPermissionsRequest)getRequest();
        MidletSuiteInfo info = MidletStorage.get(request.getSuiteName(), request
                .getVendorName());
        PermissionSettingsInfo mapping = TelecaService.getDefault()
                .getPermissionSettings(info);
        if (mapping != null)
        {
            // The permission manager reads these settings in groups of four. These are the
            // permission id, the current mode, an unused field and the default mode, and the modes
            // are given as "always", "ask" or "never".
            request.setSettings(mapping.fSettings);
            request.setProperties(mapping.fProperties);
            request.setResult(0);
        }
        else
        {
            request.setResult(1);
        }
    }
}
