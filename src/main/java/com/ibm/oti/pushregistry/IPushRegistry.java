package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.IOException;

/**
 * Connections are keyed by their URL string. Lookups and unregistration take the same string that
 * was registered.
 */
public interface IPushRegistry {

	/**
	 * The port is held as text; parse it where a number is needed.
	 */
	public final static String PUSH_PORT = "9999";
	
	/**
	 * list the registered connections.
	 * 
	 * @param available whether only connections that are currently
	 * available should be listed
	 * @return String array of connections
	 */
	public String[] listConnections(boolean available);

	/**
	 * Get the classname for a connection.
	 *
	 * @param connection connection to be queried
	 * @return String specifying className
	 */  
	public String getMIDletClassName(String connection);

	/**
	 * Get the filter string for a connection.
	 *
	 * @param connection connection to be queried
	 * @return String specifying filter to be applied to push data
	 */  
	public String getFilter(String connection);

	/**
	 * Register a push entry
	 *
	 * @param connection connection to be registered
	 * @param midletClassName
	 * @param filter any specification that can be used by the push handler to
	 * determine if data should be sent.
	 * @param msi MidletSuiteInfo.
	 */  
	public void registerConnection(String connection, String midletClassName, String filter, MidletSuiteInfo msi) 
		throws IOException, ClassNotFoundException;

	/**
	 * Unregister a push entry
	 *
	 * @param connection connection to be unregistered
	 * @return boolean indicating whether connection was registered.
	 */
	public boolean unregisterConnection(String connection);
}
