/*
 * Stand-in for the device VM's crypto library entry com.ibm.j9.bluez.crypto.CL3; SHA-1 is done
 * with the JDK's MessageDigest. The context argument is unused (callers pass null).
 */
package com.ibm.j9.bluez.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CL3 {

	public static void shaInit(Object context) {
	}

	/** SHA-1 of data[offset..offset+length) into digest at digestOffset (20 bytes). */
	public static void sha(Object context, byte[] data, int offset, int length, byte[] digest, int digestOffset) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			sha.update(data, offset, length);
			System.arraycopy(sha.digest(), 0, digest, digestOffset, 20);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
