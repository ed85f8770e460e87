/* Stand-in for the device VM's com.ibm.oti.util.BASE64Decoder; the JDK's decoder does the work. */
package com.ibm.oti.util;

import java.util.Base64;

public final class BASE64Decoder {

	/** Decodes Base64 text, skipping line breaks and other characters outside the alphabet. */
	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
