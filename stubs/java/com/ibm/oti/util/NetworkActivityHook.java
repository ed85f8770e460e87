/*
 * Stand-in for the device VM's com.ibm.oti.util.NetworkActivityHook: the one listener told of
 * network activity; a silent one until a listener is set.
 */
package com.ibm.oti.util;

public final class NetworkActivityHook {

	private static NetworkActivityListener gListener = new NetworkActivityListener() {
		public void networkActivityStarted(String activity) {
		}

		public void networkActivityComplete(String activity) {
		}
	};

	public static void setListener(NetworkActivityListener listener) {
		gListener = listener;
	}

	public static NetworkActivityListener getListener() {
		return gListener;
	}
}
