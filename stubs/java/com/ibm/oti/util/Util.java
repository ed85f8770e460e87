/* Stand-in for the device VM's class-library helper com.ibm.oti.util.Util. */
package com.ibm.oti.util;

public final class Util {

	/** The bytes of a string in the platform's encoding. */
	public static byte[] getBytes(String value) {
		return value.getBytes();
	}

	public static boolean equals(byte[] first, byte[] second) {
		return java.util.Arrays.equals(first, second);
	}
}
