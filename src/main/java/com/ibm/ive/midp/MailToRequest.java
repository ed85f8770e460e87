package com.ibm.ive.midp;

import javax.microedition.midlet.MIDlet;

/**
 * Platform request that hands a mailto URL to the device mail client.
 */
class MailToRequest extends PlatformRequestHandler
{	
	String fUrl;
	
	//////////////////////////////////////////////////////////////////////////
	// public methods																							//
	//////////////////////////////////////////////////////////////////////////
	/**
	 * open the url in the platform mail client
	 */
	public boolean performRequest()
	{
		return Device.openPlatformMailClient(fUrl);
	}

	/**
	 * This is handled synchronously.
	 */
	public boolean mustExit() {
		// Returning false lets the MIDlet keep running after the request.
		return false;
	}
	
	/**
	 * Set the input for this platform request.
	 */
	public void setData(String url, MIDlet midlet) {		
		// strip leading and trailing whitespace from the url string
		fUrl = url.trim();
	}
}
