/*
 * Stand-in for the device VM's com.ibm.oti.net.SocketHelper: the platform's socket flags. This
 * platform sets none (bit 4: no half-close on output, bit 8: no read-ahead check).
 */
package com.ibm.oti.net;

public final class SocketHelper {
	public static int getSocketFlags() {
		return 0;
	}
}
