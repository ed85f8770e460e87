package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.ams.AmsException;

/**
 * A push handler watches the condition of a push connection (entry) and
 * drives the push registry's handling of that entry.
 */
public interface IPushHandler {

	/**
	 * register the 'usual' push hander condition, i.e. pending udp packet etc.
	 * @throws AmsException 
	 */
	public void register(Entry entry) throws AmsException;
	
	/**
	 * unregister the push handlers condition
	 */
	public void unregister(Entry entry);

	/**
	 * 'start up' the push handler.
	 */
	public void start(Entry entry);

	/**
	 * Stop the push handler processing. 
	 */
	public void stop(Entry entry);
	
}
