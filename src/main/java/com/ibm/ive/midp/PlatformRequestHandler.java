package com.ibm.ive.midp;

import javax.microedition.midlet.MIDlet;

/**
 * Base class for abstract JSR118 platform request handlers. This base class
 * wraps the run method with a coordination section in order to handle
 * potential application exit sequence issues. 
 * 
 */
abstract public class PlatformRequestHandler implements IPlatformRequestHandler {
	
	/** Global lock for installation */
	public static Object gInstallLock = new Object();
	
	/**
	 * Guarded by this object's monitor.
	 */
	private boolean fCanceled = false;
	
	/**
	 * Runs the platform action.
	 */
	abstract public boolean performRequest();
	
	/**
	 * Extracts information about the request from the connectionUrl string
	 * and the midlet object (if present). The object is the MIDlet instance 
	 * that is requesting this action; it can be null.
	 * @param connectionUrl The complete url of the request. 
	 * @param midlet The MIDlet requesting the connection.
	 */
	abstract public void setData(String connectionUrl, MIDlet midlet) throws IllegalArgumentException;

	/**
	 * Tells whether the requesting application must exit for the request
	 * to be handled.
	 * @return true if the requesting application must exit.
	 */
	abstract public boolean mustExit();
	
	/**
	 * Runnable interface method implementation - backstop for 
	 * serialization coordination between uninstall and exit.
	 */
	public void run() {
		// The monitor is held for the whole of performRequest, so cancelRequest blocks while a
		// request is running. Once cancelRequest returns, the request has either finished or will
		// never run.
		synchronized (this) {
			if (!fCanceled) {
				performRequest();
			}
		}
		// Runs even for a cancelled request, outside the handler lock.
		PlatformRequestManager.removeRequestFromPendingList(this);
	}
	
	/**
	 * Called to coordinate exit processing.
	 */
	public void cancelRequest() {
		synchronized (this) {
			fCanceled = true;
		}
	}

}
