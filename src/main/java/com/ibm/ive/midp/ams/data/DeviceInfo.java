/*
 * Plain public-field record for a device: name, width, height, colour and pointer flags, paths,
 * security domain.
 */
package com.ibm.ive.midp.ams.data;

public class DeviceInfo {
	public String fDeviceName;
	public int fWidth;
	public int fHeight;
	public boolean fIsColor;
	public boolean fHasPointerEvents;
	public String fBootClassPath;
	public String fApiPath;
	public String fSecurityDomain;

}
