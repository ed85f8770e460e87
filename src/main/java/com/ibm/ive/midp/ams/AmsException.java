package com.ibm.ive.midp.ams;

/**
 * The AmsException class describes an exceptional condition encountered by the Application Management Software.
 */
public class AmsException extends Exception {
	/**
	 * No range check is made on status; whatever int the thrower passes is kept as is.
	 */
	int status = 0;
	/**
	 * Null unless the three-argument constructor is given a URL.
	 */
	String fNotifyURL = null;
		
	/**
	 * Allocate a new AmsException with a status field.
	 * 
	 * @param status the status number to indicate what mode of failure the exception describes.
	 */
	public AmsException(int status) {
		this(status, null, null);
	}
		
	/**
	 * Allocate a new AmsException with a message, and status field.
	 * 
	 * @param status the status number to indicate what mode of failure the exception describes.
	 * @param msg the message describing the exceptional condition
	 */
	public AmsException(int status, String msg) {
		this(status, msg, null);
	}
		
	/**
	 * Allocate a new AmsException with a message, and status field.
	 * 
	 * @param status the status number to indicate what mode of failure the exception describes.
	 * @param msg the message describing the exceptional condition
	 * @param url the notify url to be used by the system when notifying of the exception.
	 */
	public AmsException(int status, String msg, String url) {
		// A null message is stored as "", so every constructor leaves getMessage returning ""
		// rather than null.
		super((msg == null) ? "" : msg); //$NON-NLS-1$
		this.status = status;
		this.fNotifyURL = url;
	}

	/**
	 * Get the message describing the exception.
	 * 
	 * @return a <code>String</code> describing the exception, or an zero length string if there is none.
	 */
	public String getMessage() {
		String msg = super.getMessage();
		// Keeps the non-null promise even if the stored message is null.
		return (msg == null ? "" : msg); //$NON-NLS-1$
	}

	/**
	 * Get the notify url of the exception.
	 * 
	 * @return the notify url of the exception
	 */
	public String getNotifyURL() {
		return fNotifyURL;
	}

	/**
	 * Get the status of the exception.
	 * 
	 * @return the status of the exception
	 */
	public int getStatus() {
		return status;
	}
}
