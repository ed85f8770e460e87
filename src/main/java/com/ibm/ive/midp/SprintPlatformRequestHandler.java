package com.ibm.ive.midp;

import com.ibm.oti.security.midp.PermissionManager;

import javax.microedition.midlet.MIDlet;

/**
 * The platform request handler which allows the MIDlet to interface with the Device
 */
public class SprintPlatformRequestHandler extends PlatformRequestHandler {
 	private String fUrl;  
	private MIDlet fMidlet;
	private static String HTTP = "http:";
	private static String HTTPS = "https:";
	private static String MIDLET = "midlet:";
	private static String AMS = "ams:";
	private static String AMS_USER_ALERT = "ams://useralert";
	private static String TEL = "tel:";
	private static String RTSP = "rtsp:";
	private static String CM = "//CM";
	private static String WMA = "//wma:";
	private static String WTAI = "wtai:";

	static void registerHandlers() {
		final String klass = "com.ibm.ive.midp.SprintPlatformRequestHandler";
		// Each prefix maps to this one class name.
		PlatformRequestManager.registerHandler(HTTP, klass);
		PlatformRequestManager.registerHandler(HTTPS, klass);
		PlatformRequestManager.registerHandler(MIDLET, klass);
		PlatformRequestManager.registerHandler(AMS, klass);
		PlatformRequestManager.registerHandler(TEL, klass);
		PlatformRequestManager.registerHandler(RTSP, klass);
		PlatformRequestManager.registerHandler(CM, klass);
		PlatformRequestManager.registerHandler(WMA, klass);
		PlatformRequestManager.registerHandler(WTAI, klass);			
	}
public boolean performRequest() {
	// The prefix test is case-insensitive here, unlike the tel: test in setData.
	if (fUrl.toLowerCase().startsWith(AMS_USER_ALERT))  {
		UserAlert ua = new UserAlert(fUrl, fMidlet);
		return ua.performRequest();
	}
	return Device.openPlatformUrlHandler(fUrl);
}
public boolean mustExit() {
	return false;
}
public void setData(String url, MIDlet midlet) {
	fUrl = url.trim();
	fMidlet = midlet;
	if (fUrl.startsWith(TEL)) {
		PermissionManager pManager = PermissionManager.getManager();
		if (pManager != null) {
			// substring(4) drops the four characters of "tel:", so "tel:123" is checked with
			// "123"; with no manager, no check is made.
			pManager.checkPermission("javax.microedition.midlet.platformRequest", new String[] { fUrl.substring(4, fUrl.length()) });
		}
	}
}	
}
