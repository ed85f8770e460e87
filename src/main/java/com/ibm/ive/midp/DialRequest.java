/*
 * Handles a phone-call platform request: setData trims the URL, drops its first four characters
 * and checks the platformRequest permission, then performRequest dials the remainder without
 * requiring an exit.
 */
package com.ibm.ive.midp;

import com.ibm.oti.security.midp.PermissionManager;

import javax.microedition.midlet.MIDlet;

class DialRequest extends PlatformRequestHandler {
	String fUrl;
	
	public boolean performRequest() {
		return Device.dialPhone(fUrl);
	}
	
	public boolean mustExit() {
		return false;
	}
	
	public void setData(String url, MIDlet midlet) {
  		// Trimming first keeps leading spaces from shifting the four-character cut; shorter input
  		// makes substring throw.
  		fUrl = url.trim();
  		// Strip off the "tel:" header
  		fUrl = fUrl.substring(4);
 		
        // check with the security framework
        PermissionManager pm = PermissionManager.getManager ();
        // Without a manager, no permission check runs.
        if (pm != null)
        	pm.checkPermission("javax.microedition.midlet.platformRequest", 
				new String[] { fUrl });
	}
}
