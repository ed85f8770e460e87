/* Stand-in for the device VM's com.ibm.oti.util.NetworkActivityListener. */
package com.ibm.oti.util;

public interface NetworkActivityListener {
	public void networkActivityStarted(String activity);

	public void networkActivityComplete(String activity);
}
