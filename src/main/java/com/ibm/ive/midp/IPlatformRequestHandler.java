package com.ibm.ive.midp;

import javax.microedition.midlet.MIDlet;

/**
 * This interface is implemented by classes that can process the 
 * platformRequest string. By default platformRequest strings can
 * be interpreted as URLs and processed by platform browser.
 * Classes that implement this interface can process and respond
 * to those strings.  
 *
 */
public interface IPlatformRequestHandler extends Runnable
{	
	/**
	 *	This method is called to handle the platform request
	 *  @return true if MIDlet should exit to allow the platform service to run.
	 *  here is some rational to this
	 *  - in general, if the service has more processing to do, or will not return
	 *  the MIDlet immediately, it requested to exit.
	 *  - if the service does it's processing and returns immediately (before the current
	 *  MIDlet pauses), then the runtime this function should return false and let the MIDlet
	 *  continue.
	 */
	public boolean performRequest();
	
	/**
	 * This method is called if a platform request cannot be successfully processed
	 * and the waiting MIDlet must be notified to continue running. 
	 */
	public void cancelRequest();
	
	/**
	 * @return false if the request handler processes it's request synchronously before the 
	 * request handler returns. If this is true the handler will request that the MIDlet exit
	 */
	public boolean mustExit();
	
	/**
	 * set the platform request string and the MIDlet making the request
	 */
	public void setData(String request, MIDlet midlet) throws IllegalArgumentException;
}
