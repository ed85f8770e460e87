package com.ibm.ive.midp;

import javax.microedition.midlet.MIDlet;

/**
 * Platform request that hands a URL to the device browser.
 */
class HttpRequest extends PlatformRequestHandler
{	
	String fUrl;
	
	//////////////////////////////////////////////////////////////////////////
	// public methods																							//
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * open the url in the platform browser
	 */
	public boolean performRequest() {
		// Returns whatever Device reports; a false result means the browser was not opened.
		return Device.openPlatformBrowser(fUrl);
	}
	
	/**
	 * This url is handled synchronously
	 */
	public boolean mustExit() {
		// Returning false lets the MIDlet keep running after the request.
		return false;
	}
	
	/**
	 * set the input for this platform request
	 */
	public void setData(String url, MIDlet midlet) {		
		// strip leading and trailing whitespace from the url string
		fUrl = url.trim();
	}
}
