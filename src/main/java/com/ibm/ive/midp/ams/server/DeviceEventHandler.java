/*
 * Starts platform device event delivery once, on the first register call, and adds a VM shutdown
 * task that stops it again.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.Device;
import com.ibm.oti.vm.VM;

public class DeviceEventHandler {
	
	static boolean gReadyToHandleDeviceEvent = false;

	private synchronized static void initialize() {
		try {
			if (gReadyToHandleDeviceEvent) 
				return;
			// A false result leaves the flag clear, so the next register call tries again.
			gReadyToHandleDeviceEvent = Device.registerPlatformEvents(Device.gMessageWindow);
			
			VM.addShutdownClass(new Runnable() {
				public void run() {
					if (gReadyToHandleDeviceEvent)
						Device.unregisterPlatformEvents();			
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void register(int event) {
		if (!gReadyToHandleDeviceEvent) 
			initialize();
	}
	
	public static void unregister(int event) {
		//do nothing here
	}
}
