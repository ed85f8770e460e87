/*
 * Builds a new DeviceInfo from the device's name, display size, colour and pointer support,
 * security domain and class path details, then hands it to the request.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.data.DeviceInfo;
import com.ibm.ive.midp.ams.server.requests.DeviceInfoRequest;

public class DeviceInfoCommand extends ClientCommand
{
	public void run() 
	{
        DeviceInfo deviceInfo = new DeviceInfo();
        
        deviceInfo.fDeviceName = Device.getDeviceName();
        deviceInfo.fWidth = Device.getDisplayWidth();
        deviceInfo.fHeight = Device.getDisplayHeight();
        deviceInfo.fIsColor = Device.isColor();
        deviceInfo.fHasPointerEvents = Device.hasPointerEvents();
		deviceInfo.fSecurityDomain = Device.getSecurityDomain();
        
        String[] classPathAndApis = Device.getBootClassPathAndApisInfo();
        // When the array is present, index 0 holds the boot class path and index 1 the API path; a
        // null array leaves both fields null.
        if (classPathAndApis != null) {
            deviceInfo.fBootClassPath = classPathAndApis[0];
            deviceInfo.fApiPath = classPathAndApis[1];
        } else {
            deviceInfo.fBootClassPath = null;
            deviceInfo.fApiPath = null;
        }

        DeviceInfoRequest request = (DeviceInfoRequest)getRequest();
        request.setInfo(deviceInfo);
	}


}
