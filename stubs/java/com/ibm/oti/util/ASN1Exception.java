/* Stand-in for the device VM's com.ibm.oti.util.ASN1Exception: malformed ASN.1 (DER) data. */
package com.ibm.oti.util;

public class ASN1Exception extends Exception {
	public ASN1Exception() {
	}

	public ASN1Exception(String message) {
		super(message);
	}
}
